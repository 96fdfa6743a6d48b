/*
 * Tidies an EditText's white space in place.
 */
package input

import android.widget.EditText

class InputFormatter {
    fun format(view: EditText) {
        val text = view.text.toString()
        // Surrounding white space is trimmed and inner runs become one space.
        val formatted = text.trim().replace(Regex("\\s+"), " ")
        // Writes back only when something changed, so an already tidy field keeps its text object
        // and cursor.
        if (formatted != text) {
            view.setText(formatted)
        }
    }
}
