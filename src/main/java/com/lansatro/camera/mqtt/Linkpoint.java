/*
 * Serializable wrapper around a list of Linkpointlist entries, stored and returned by reference,
 * so changes made to the list through either side are visible to the other; toString nests the
 * list's own string form.
 */
package com.lansatro.camera.mqtt;

import java.io.Serializable;
import java.util.List;

public class Linkpoint implements Serializable {

    private static final long serialVersionUID = 1537122356L;

    public Linkpoint() {
    }

    public Linkpoint(List<Linkpointlist> linkpointlist) {
        this.linkpointlist = linkpointlist;
    }

    private List<Linkpointlist> linkpointlist;

    public List<Linkpointlist> getLinkpointlist() {
        return linkpointlist;
    }

    public void setLinkpointlist(List<Linkpointlist> linkpointlist) {
        this.linkpointlist = linkpointlist;
    }

    @Override
    public String toString() {
        return "Data [linkpointlist = " + linkpointlist + "]";
    }
}
