/*
 * Describes a lesson's instruction script: lesson and teacher ids, a version, the parts used to
 * build slide URLs, and the ordered list of Instruction entries. It can be filled by Gson through
 * the serialized names or by parseJson with org.json, and the two paths differ: parseJson reads
 * only the id and name of each instruction.
 */
package com.edu.android.aikid.teach.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseInstruction {

    @SerializedName("lesson_id")
    private String lessonId;

    @SerializedName("teacher_id")
    private String teacherId;

    private String version;

    @SerializedName("ppt_domain")
    private String pptDomain;

    @SerializedName("ppt_suffix")
    private String pptSuffix;

    public String getPptSuffix() {
        return pptSuffix;
    }

    public void setPptSuffix(String pptSuffix) {
        this.pptSuffix = pptSuffix;
    }

    @SerializedName("instruction")
    private List<Instruction> instructionList;


    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPptDomain() {
        return pptDomain;
    }

    public void setPptDomain(String pptDomain) {
        this.pptDomain = pptDomain;
    }

    /**
     * Joins domain, uri and suffix by plain concatenation with no separator added, so domain "d/",
     * uri "p1" and suffix ".jpg" give "d/p1.jpg". A null domain or uri becomes the text "null".
     * After parseJson the suffix is never null, because optString gives an empty string for a
     * missing key.
     */
    public String getPptUrl(String uri) {
        if (pptSuffix != null) {
            return pptDomain + uri + pptSuffix;
        }
        return pptDomain + uri;
    }

    public List<Instruction> getInstructionList() {
        return instructionList;
    }

    public void setInstructionList(List<Instruction> instructionList) {
        this.instructionList = instructionList;
    }

    @Override
    public String toString() {
        return "CourseInstruction{" +
                "lessonId='" + lessonId + '\'' +
                ", teacherId='" + teacherId + '\'' +
                ", version='" + version + '\'' +
                ", pptDomain='" + pptDomain + '\'' +
                ", instructionList=" + instructionList +
                '}';
    }

    /**
     * Returns null for a null or empty string, or for text that is not a JSON object after the
     * JSONException is printed.
     */
    public static CourseInstruction parseJson(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonObject != null) {
            CourseInstruction courseInstruction = new CourseInstruction();
            // Missing keys become empty strings here, not null.
            courseInstruction.setLessonId(jsonObject.optString("lesson_id"));
            courseInstruction.setTeacherId(jsonObject.optString("teacher_id"));
            courseInstruction.setVersion(jsonObject.optString("version"));
            courseInstruction.setPptDomain(jsonObject.optString("ppt_domain"));
            courseInstruction.setPptSuffix(jsonObject.optString("ppt_suffix"));

            // Every top-level field is read before this point because the loop below reuses
            // jsonObject for each array element.
            JSONArray jsonArray = jsonObject.optJSONArray("instruction");
            // A missing or empty array leaves instructionList null rather than an empty list.
            if (jsonArray != null && jsonArray.length() > 0) {

                List<Instruction> instructions = new ArrayList<>();
                Instruction instruction;
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.optJSONObject(i);
                    // Array entries that are not objects are skipped, so the list can be shorter
                    // than the array.
                    if (jsonObject != null) {
                        instruction = new Instruction();
                        // Only id and name are set. waitTimeOut and nodeId stay 0 and commandInfos
                        // stays null, so generateCommand returns null for every instruction built
                        // here.
                        instruction.setId(jsonObject.optLong("id"));
                        instruction.setName(jsonObject.optString("name"));
                        if ("start".equalsIgnoreCase(instruction.getName())) {
                            instruction.setCommandInfos(null);
                        }
                        instructions.add(instruction);
                    }
                }
                courseInstruction.setInstructionList(instructions);
            }

            return courseInstruction;
        }
        return null;
    }
}
