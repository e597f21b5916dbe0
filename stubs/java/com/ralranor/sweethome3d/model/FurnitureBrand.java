// Stand-in for the host program's class FurnitureBrand: only the members this project calls.
package com.ralranor.sweethome3d.model;

public class FurnitureBrand {
    private final String id;
    private final String name;
    private final String website;
    private final Content icon;

    public FurnitureBrand(String id, String name, String website, Content icon) {
        this.id = id;
        this.name = name;
        this.website = website;
        this.icon = icon;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getWebsite() {
        return this.website;
    }

    public Content getIcon() {
        return this.icon;
    }
}
