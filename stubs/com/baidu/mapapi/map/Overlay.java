// Stand-in for the map SDK's Overlay: one thing added to the map.
package com.baidu.mapapi.map;

/**
 * Has no methods in this stub, so an overlay cannot be removed or hidden, unlike the real Overlay.
 */
public class Overlay {
}
