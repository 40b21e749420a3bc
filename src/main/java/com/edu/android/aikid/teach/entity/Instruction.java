/*
 * Represents one step of a lesson script: an id, a name, a wait timeout, a node id, the
 * CommandInfo entries to run, and an optional raw JSON copy. generateCommand turns the command
 * entries into a single CommandGroup built with CommandFactory, placing each entry in one of three
 * places according to its immediately flag and start time.
 */
package com.edu.android.aikid.teach.entity;

import com.edu.android.aikid.teach.models.HaveClassModel;
import com.edu.android.aikid.teach.models.lesson.command.base.Command;
import com.edu.android.aikid.teach.models.lesson.command.callback.TimeCallback;
import com.edu.android.aikid.teach.models.command.CommandFactory;
import com.edu.android.aikid.teach.models.command.CommandGroup;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONObject;

public class Instruction {
    private long id;
    private String name;
    @SerializedName("wait_timeout")
    private long waitTimeOut;
    @SerializedName("node_id")
    private long nodeId;

    @SerializedName("commands")
    private List<CommandInfo> commandInfos;

    private JSONObject rawJson;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CommandInfo> getCommandInfos() {
        return commandInfos;
    }

    public void setCommandInfos(List<CommandInfo> commandInfos) {
        this.commandInfos = commandInfos;
    }

    public long getWaitTimeOut() {
        return waitTimeOut;
    }

    public void setWaitTimeOut(long waitTimeOut) {
        this.waitTimeOut = waitTimeOut;
    }

    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    /**
     * Returns null when there are no command entries. The immediately check comes first, so an
     * entry with immediately 1 and start time 3000 goes to addCommandFirst and is not added as an
     * observer. Only entries whose start time is above 0 and whose immediately is not 1 reach
     * addObserver, and the rest go to addCommand in list order.
     */
    public Command generateCommand(HaveClassModel model) {
        if (commandInfos != null && commandInfos.size() > 0) {
            CommandGroup group = new CommandGroup();

            for (CommandInfo commandInfo : commandInfos) {
                Command command = CommandFactory.create(commandInfo.getType(), model, commandInfo);
                if (commandInfo.getImmediately() == 1) {
                    group.addCommandFirst(command);
                } else if (commandInfo.getStartTime() > 0) {
                    // The cast requires CommandFactory to return a TimeCallback for every timed
                    // entry; otherwise a ClassCastException is thrown.
                    group.addObserver((TimeCallback) command);
                } else {
                    group.addCommand(command);
                }
            }

            return group;
        } else {
            return null;
        }
    }

    public JSONObject getRawJson() {
        return rawJson;
    }

    public void setRawJson(JSONObject rawJson) {
        this.rawJson = rawJson;
    }

    @Override
    public String toString() {
        return "Instruction{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", waitTimeOut=" + waitTimeOut +
                ", nodeId=" + nodeId +
                ", commandInfos=" + commandInfos +
                '}';
    }
}
