/*
 * Declares an empty class with no fields or methods.
 */
package me.brilenia.yaca.http;

public class RequestKey {
}
