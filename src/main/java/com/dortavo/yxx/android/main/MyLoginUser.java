/*
 * Subclass of LoginUser that adds no members of its own.
 */
package com.dortavo.yxx.android.main;

public class MyLoginUser extends LoginUser {
}
