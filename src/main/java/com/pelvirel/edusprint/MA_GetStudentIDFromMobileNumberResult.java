/*
 * Declares no fields or methods, so an instance carries no data of its own.
 */
package com.pelvirel.edusprint;

public class MA_GetStudentIDFromMobileNumberResult {
}
