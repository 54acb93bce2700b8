package project;

/**
 * BeachBall keeps one of these in sG and calls nothing on it.
 */
public class strGraphics {
}
