/*
 * Wraps a player reference; kinds 9, 10 and 11 reach the player through it.
 */
package holder

class PlayerHolder(val player: Any?)
