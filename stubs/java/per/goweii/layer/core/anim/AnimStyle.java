/*
 * Stand-in for the Layer library (per.goweii.layer), which no registry here serves: the animation
 * styles a dialog may name. The stand-in shows and hides without animating.
 */
package per.goweii.layer.core.anim;

public enum AnimStyle {
    ALPHA, ZOOM, LEFT, TOP, RIGHT, BOTTOM
}
