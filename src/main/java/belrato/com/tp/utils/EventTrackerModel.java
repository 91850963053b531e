/*
 * Holds the three strings that describe one tracked event: a category, an action and a label. The
 * constructor sets all three, and each can be replaced later through its setter.
 */
package belrato.com.tp.utils;

public class EventTrackerModel {


    /**
     * Category ID
     */
    private String category;

    /**
     * Action ID
     */
    private String actionID;


    /**
     * Label ID
     */
    private String labelID;


    /**
     * No argument is checked, so any of the three may be null, and the matching getter then
     * returns null.
     */
    public EventTrackerModel(String category, String actionID, String labelID) {
        this.category = category;
        this.actionID = actionID;
        this.labelID = labelID;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getActionID() {
        return actionID;
    }

    public void setActionID(String actionID) {
        this.actionID = actionID;
    }

    public String getLabelID() {
        return labelID;
    }

    public void setLabelID(String labelID) {
        this.labelID = labelID;
    }
}
