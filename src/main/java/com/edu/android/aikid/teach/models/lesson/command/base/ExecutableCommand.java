package com.edu.android.aikid.teach.models.lesson.command.base;

/**
 * The interface Executable command.
 */
public interface ExecutableCommand extends Command {

}
