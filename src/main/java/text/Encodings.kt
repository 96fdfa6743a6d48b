package text

import java.nio.charset.Charset

object Encodings {
    val UTF_8: Charset = Charsets.UTF_8
}
