package com.hf.step.step.config;

/**
 * Constants shared by the step plug-in's classes.
 */
public class HFConstant {
    /** The plug-in's SQLite store of steps. */
    public static final String DB_NAME = "hf_step.db";
}
