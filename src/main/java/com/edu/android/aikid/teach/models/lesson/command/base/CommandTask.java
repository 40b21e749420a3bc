package com.edu.android.aikid.teach.models.lesson.command.base;

/**
 * The interface Command task.
 */
public interface CommandTask extends ExecutableCommand {

}
