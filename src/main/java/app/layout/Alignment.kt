/*
 * Three alignment values, TOP, CENTER and BOT, with no extra data.
 */
package app.layout

/**
 * 控件对齐方式
 */
enum class Alignment {
    TOP,
    CENTER,
    BOT
}
