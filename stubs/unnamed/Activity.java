/*
 * Host stand-in (the game's brain framework): the activities a brain switches between.
 */
package unnamed;

public enum Activity { CORE, IDLE, PANIC, FIGHT, AVOID, RETREAT, PLAY, REST, WORK, HIDE }
