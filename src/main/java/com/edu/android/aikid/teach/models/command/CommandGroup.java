/*
 * Runs a list of commands in order as one task and tracks when that task is done. execute hands
 * the shared observers list to each command that accepts callbacks, then runs it. isFinished is
 * true only once every command and every observer reports finished. Observers are added singly or
 * in bulk, and the group never executes them itself.
 */
package com.edu.android.aikid.teach.models.command;

import com.bytedance.common.utility.Logger;
import com.edu.android.aikid.teach.models.lesson.command.base.Command;
import com.edu.android.aikid.teach.models.lesson.command.base.CommandTask;
import com.edu.android.aikid.teach.models.lesson.command.base.TimedCommand;
import com.edu.android.aikid.teach.models.lesson.command.callback.ListCallback;
import com.edu.android.aikid.teach.models.lesson.command.callback.TimeCallback;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CommandGroup implements CommandTask, ListCallback<Long> {
    protected LinkedList<Command> commands = new LinkedList<>();
    /**
     * 等待/延迟启动
     */
    private List<TimeCallback> observers = new ArrayList<>();

    @Override
    public void execute() {
        // Commands run synchronously in list order, so entries from addCommandFirst go first; each
        // ListCallback command receives the full observer list just before its own execute.
        for (Command command : commands) {
            if (command instanceof ListCallback) {
                ((ListCallback<TimeCallback>) command).addCallbacks(observers);
            }
            command.execute();
        }
    }

    public void addCommandFirst(Command command) {
        commands.addFirst(command);
    }

    public void addCommand(Command command) {
        commands.add(command);
    }

    @Override
    public boolean isFinished() {
        for (Command command : commands) {
            if (!command.isFinished()) {
                return false;
            }
        }
        // With no commands and no observers both loops are skipped, so an empty group counts as
        // finished.
        for (TimeCallback command : observers) {
            String log = String.valueOf(command);
            com.bytedance.common.utility.h.b("PlayCommand", "isCompleted..observer="+log + "=" + ((TimedCommand) command).isFinished());
            if (!((TimedCommand)command).isFinished()) {
                return false;
            }
        }
        com.bytedance.common.utility.h.b("PlayCommand","isCompleted..PlayCommand="+this + ", true");

        return true;
    }

    public void addObserver(TimeCallback pptCommand) {
        observers.add(pptCommand);
    }

    @Override
    public void addCallbacks(List observers) {
        this.observers.addAll(observers);

    }
}
