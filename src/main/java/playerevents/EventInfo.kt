/*
 * Named player event; kind 9 posts it to the player's Handler.
 */
package playerevents

data class EventInfo(val name: String)
