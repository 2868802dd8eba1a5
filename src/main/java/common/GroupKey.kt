package common

/**
 * Title of one album group: plain text (a date, city, project name or distance) or a string
 * resource (such as "unknown project" or "location not available").
 */
sealed class GroupKey {
    data class Text(val text: String) : GroupKey()
    data class Res(val resId: Int) : GroupKey()
}
