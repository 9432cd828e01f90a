package model

import core.data.list.bean.GroupItem

/**
 * A row of the sticky-header list: its group and its own text.
 */
class StickHeader(groupName: String, val content: String) : GroupItem(groupName)
