package com.mm.android.direct.more.model;

/** A help topic: its id, the string resource of its title and its page in the help assets. */
public class HelpItem {
    private final String id;
    private final int titleId;
    private final String helpFileName;

    public HelpItem(String id, int titleId, String helpFileName) {
        this.id = id;
        this.titleId = titleId;
        this.helpFileName = helpFileName;
    }

    public String getId() {
        return id;
    }

    public int getTitleId() {
        return titleId;
    }

    public String getHelpFileName() {
        return helpFileName;
    }
}
