/*
 * Host stand-in (the game's brain framework): what a task needs of a memory before it starts.
 */
package unnamed;

public enum MemoryStatus { VALUE_PRESENT, VALUE_ABSENT, REGISTERED }
