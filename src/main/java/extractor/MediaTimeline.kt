/*
 * Aliases so the extractor package uses the seek timeline types unchanged.
 */
package extractor

import seek.PlaceholderSource
import seek.SourceTimeline

typealias MediaTimeline = SourceTimeline
typealias PlaceholderMediaSource = PlaceholderSource
