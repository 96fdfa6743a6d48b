/*
 * Wraps a Consumer that kind 15 hands LayoutInfo to.
 */
package windowlayout

import layout.LayoutInfo
import java.util.function.Consumer

class LayoutListener(val layoutInfoConsumer: Consumer<LayoutInfo>)
