/*
 * One quiz question as Gson reads it: the question text, four option strings, the number of the
 * correct option and the option picked. The picked option is the only field with a setter, so it
 * is the one value callers change after parsing.
 */
package jalnero.com.student.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Quizque {
    @SerializedName("ques")
    @Expose
    private String ques;
    @SerializedName("option1")
    @Expose
    private String option1;
    @SerializedName("option2")
    @Expose
    private String option2;
    @SerializedName("option3")
    @Expose
    private String option3;
    @SerializedName("option4")
    @Expose
    private String option4;
    @SerializedName("correctoption")
    @Expose
    private int correctoption;
    @SerializedName("selectedoption")
    @Expose
    private int selectedoption = -1;

    public String getQues() {
        return ques;
    }

    public String getOption1() {
        return option1;
    }

    public String getOption2() {
        return option2;
    }

    public String getOption3() {
        return option3;
    }

    public String getOption4() {
        return option4;
    }

    public int getCorrectoption() {
        return correctoption;
    }

    public int getSelectedoption() {
        return selectedoption;
    }

    public void setSelectedoption(int selectedoption) {
        this.selectedoption = selectedoption;
    }
}
