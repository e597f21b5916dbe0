// Stand-in for the host program's class Baseboard: only the members this project calls.
package com.ralranor.sweethome3d.model;

public class Baseboard {
    private Integer color;

    /**
     * Always null in this stub, since no constructor or setter fills color; the host class returns
     * the color the baseboard was built with.
     */
    public Integer getColor() {
        return this.color;
    }
}
