package com.obvotec.house.beans;

/**
 * A region or a plate (location/regionscopes.html): parent_id "0" marks a region, otherwise it is
 * the id of the plate's region. isShow (the selected row) is kept on the client only.
 */
public class AreaBean {
    private String id;
    private String cname;
    private String parent_id;
    private boolean isShow;

    /**
     * parent_id is left unset here, so getParent_id returns null for a bean built this way.
     */
    public AreaBean(String cname, String id) {
        this.cname = cname;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getCname() {
        return cname;
    }

    public String getParent_id() {
        return parent_id;
    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * The only setter: the client moves the selected row by flipping this flag.
     */
    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }
}
