package com.yy.only.base.accessibility.Protect.Task;

/**
 * How a task ended when one of its actions could not be done: a required action fails the task,
 * an optional one lets it be skipped.
 */
public enum TaskResult {
    Failure,
    Skip
}
