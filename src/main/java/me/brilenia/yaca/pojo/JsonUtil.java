/*
 * Declares an empty class with no fields or methods.
 */
package me.brilenia.yaca.pojo;

public class JsonUtil {
}
