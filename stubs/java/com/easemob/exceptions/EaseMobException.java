// Stands in for Easemob's checked IM exception.
package com.easemob.exceptions;

public class EaseMobException extends Exception {
}
