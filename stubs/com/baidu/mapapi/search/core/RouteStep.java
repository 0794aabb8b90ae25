/* Stand-in for the Baidu map SDK (not served by any registry): common part of the walking,
   driving and transit route steps. */
package com.baidu.mapapi.search.core;

public class RouteStep {
    private final RouteNode entrance;
    private final String instructions;

    protected RouteStep(RouteNode entrance, String instructions) {
        this.entrance = entrance;
        this.instructions = instructions;
    }

    public RouteNode getEntrace() {
        return entrance;
    }

    public String getInstructions() {
        return instructions;
    }
}
