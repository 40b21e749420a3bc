/*
 * Wraps one Instruction as a CommandGroup so the manager can run and wait for its sequential
 * commands while keeping the immediate ones apart; getters pass instruction fields through, with
 * fallbacks when instruction is null.
 */
package com.edu.android.aikid.teach.models.command;

import com.edu.android.aikid.teach.entity.Instruction;
import com.edu.android.aikid.teach.models.HaveClassModel;
import com.edu.android.aikid.teach.models.lesson.command.base.Command;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps two lists. immediateCommands holds immediate commands, used by addImmediateCommand and getCommands. The
 * inherited list holds sequential ones, used by addCommand, hasCommands, execute and isFinished.
 */
public class InstructionCommand extends CommandGroup {
    private HaveClassModel model;
    private List<Command> immediateCommands = new ArrayList<>();
    private Instruction instruction;
    private volatile boolean executed = false;

    public InstructionCommand(Instruction instruction, HaveClassModel model) {
        this.instruction = instruction;
        this.model = model;
    }

    /**
     * -1 stands for no instruction, and the manager passes it to onCommandExecute as is.
     */
    public long getInstructionId() {
        if (instruction != null) {
            return instruction.getId();
        }
        return -1;
    }

    public String getInstructionName() {
        if (instruction != null) {
            return instruction.getName();
        }
        return null;
    }

    public long getNodeId() {
        return instruction != null ? instruction.getNodeId() : -1;
    }

    /**
     * 0 when there is no instruction, which the manager treats as no timeout.
     */
    public long getWaitTimeOut() {
        return instruction != null ? instruction.getWaitTimeOut() : 0;
    }

    public Instruction getInstruction() {
        return instruction;
    }

    public void addImmediateCommand(Command command) {
        immediateCommands.add(command);
    }

    public List<Command> getCommands() {
        return immediateCommands;
    }

    /**
     * Looks only at the sequential list, so an instruction with nothing but immediate commands
     * returns false here.
     */
    public boolean hasCommands() {
        return commands != null && commands.size() > 0;
    }
}
