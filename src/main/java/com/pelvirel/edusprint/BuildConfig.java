package com.pelvirel.edusprint;

public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "com.pelvirel.edusprint";
	public static final String BUILD_TYPE = "signrelease";
	public static final String FLAVOR = "Edusprint";
	public static final int VERSION_CODE = 36;
	public static final String VERSION_NAME = "36";
}
