package com.jalsanex.movietube;

/** The same holder as AppConfig under another name. */
public class Globals extends AppConfig {
}
