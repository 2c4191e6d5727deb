package com.cms.xml.model;

public class MessageRecord {
    public String key;
    public String value;
    public String category;
    public String icon;
    public String source;
    public String note;

    public String firstPart;
    public String secondPart;


    public MessageRecord(String key, String value, String category, String icon, String source, String note) {
        this.key = key;
        this.value = value;
        this.category = category;
        this.icon = icon;
        this.source = source;
        this.note = note;
        // The parts are derived once here, so a later change to source needs another splitFields
        // call.
        splitFields();
    }

    // Splits the comma separated source into its first two parts
    public void splitFields() {
        if (source.contains(",")) {
            // source must not be null. For "a,b,c" this gives "a" and "b", and anything after the
            // second comma is ignored; "a," gives "a" and "".
            firstPart = source.split(",", -1)[0];
            secondPart = source.split(",", -1)[1];
        } else {
            firstPart = "";
            secondPart = "";
        }
    }
}
