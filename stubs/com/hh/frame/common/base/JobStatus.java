package com.hh.frame.common.base;

/**
 * Stand-in for the maker's common module: the state of a running job.
 */
public enum JobStatus {
	PREPARE, RUNNING, DONE;
}
