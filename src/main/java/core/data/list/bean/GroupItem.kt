package core.data.list.bean

/**
 * An item of a grouped list; the sticky header shows its [groupName].
 */
open class GroupItem(val groupName: String)
