/*
 * A scroll-style date picker dialog shows year, month and day as three columns, each with three
 * text cells for the previous, current and next value. onCreateDialog reads the start date from
 * the arguments, draws each column with setValues and attaches one shared touch handler to every
 * cell and line view. Tapping an outer cell or swiping vertically changes the fields through the
 * validate functions, which wrap around at the limits, and then redraws the column. Redrawing the
 * year or month also clamps the day to that month's length. onPositiveListener must be set before
 * the dialog is created, because the builder receives it only once.
 */
package jp.co.cylavik.sikou.fortune.dialogs

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import jp.co.cylavik.sikou.fortune.R

class MyDatePicker : DialogFragment() {

    var onPositiveListener: DialogInterface.OnClickListener? = null
    /**
     * The outer index is the column (0 year, 1 month, 2 day) and the inner index is the cell (0
     * previous, 1 current, 2 next), matching the columnNum and lineNum that the touch handler
     * decodes.
     */
    private lateinit var views: List<List<TextView>>
    var year = 1970
    var month = 1
    var day = 1
    /**
     * Days per month, indexed by month - 1; setValues rewrites the February entry for the current
     * year before each redraw.
     */
    private var maxDays = arrayListOf(31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31)
    private var isSwiping = false
    /**
     * Y of the previous touch event, so each move adds only the distance since the last event.
     */
    private var swipeBeforeY = 0F
    /**
     * Vertical travel not yet turned into value steps; 60 pixels make one step.
     */
    private var swipeSumY = 0F
    private var swipeValueChangeRange = 0
    private var swipeColumnNum = 0


    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // ビルダーを作成する
        val builder = AlertDialog.Builder(context!!).also {
            it.setTitle("生年月日を入力してください。")
            // The listener is read here at creation time, so assigning onPositiveListener later
            // has no effect on this dialog.
            it.setPositiveButton("完了", onPositiveListener)
            it.setNegativeButton("キャンセル", null)
        }

        // レイアウトを設定する
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.dialog_datepicker, null)

        // 引数の値を設定する
        year = arguments.getInt("year")
        // Bundle.getInt returns 0 when a key is absent, so the caller must supply all three
        // values.
        month = arguments.getInt("month")
        day = arguments.getInt("day")

        views = listOf(
            listOf(
                view.findViewById(R.id.year1),
                view.findViewById(R.id.year2),
                view.findViewById(R.id.year3)
            ),
            listOf(
                view.findViewById(R.id.month1),
                view.findViewById(R.id.month2),
                view.findViewById(R.id.month3)
            ),
            listOf(
                view.findViewById(R.id.day1),
                view.findViewById(R.id.day2),
                view.findViewById(R.id.day3)
            )
        )

        // 値を設定する
        setValues(year, 0)
        // Redrawing the year and month columns also clamps and redraws the day, so an impossible
        // start date such as 2月31日 is corrected before the day column is drawn here.
        setValues(month, 1)
        setValues(day, 2)

        // タッチイベント
        val setTouchEvent: (View) -> Unit = {
            it.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(tv: View, ev: MotionEvent): Boolean {
                    // The view tag is read as a two-digit number: the tens digit is the row (0
                    // top, 2 bottom) and the ones digit is the column.
                    val place = tv.tag.toString().toInt()
                    val lineNum = place / 10
                    val columnNum = place % 10

                    when (ev.action) {
                        MotionEvent.ACTION_DOWN -> {
                            isSwiping = true
                            swipeColumnNum = columnNum
                            swipeBeforeY = ev.y

                            // Pressing the bottom cell adds one and pressing the top cell
                            // subtracts one, as in a wheel scrolled by one step. A press on the
                            // middle row only starts a swipe.
                            when (lineNum) {
                                2 -> {
                                    when (columnNum) {
                                        0 -> year = validateYear(year + 1)
                                        1 -> month = validateMonth(month + 1)
                                        else -> day = validateDay(day + 1)
                                    }
                                    setValues(
                                        when (columnNum) {
                                            0 -> year
                                            1 -> month
                                            else -> day
                                        }, columnNum
                                    )

                                    return true
                                }

                                0 -> {
                                    when (columnNum) {
                                        0 -> year = validateYear(year - 1)
                                        1 -> month = validateMonth(month - 1)
                                        else -> day = validateDay(day - 1)
                                    }
                                    setValues(
                                        when (columnNum) {
                                            0 -> year
                                            1 -> month
                                            else -> day
                                        }, columnNum
                                    )

                                    return true
                                }
                            }
                        }

                        MotionEvent.ACTION_MOVE -> if (isSwiping) {
                            // Moving the finger up makes this sum positive and increases the
                            // value.
                            swipeSumY += swipeBeforeY - ev.y

                            if ((swipeSumY / 60).toInt() != 0) {
                                // Conversion example: a sum of 130 gives +2 with 10 left over. A
                                // sum of -70 gives -1 and leaves -10, because Kotlin's % keeps the
                                // sign of the dividend.
                                swipeValueChangeRange = (swipeSumY / 60).toInt()
                                swipeSumY %= 60

                                var value = when (columnNum) {
                                    0 -> year
                                    1 -> month
                                    else -> day
                                } + swipeValueChangeRange

                                // The value is passed through the matching validate function, so a
                                // multi-step jump past a limit lands on the opposite end rather
                                // than wrapping by the remaining steps.
                                value = when (columnNum) {
                                    0 -> {
                                        year = validateYear(value)
                                        year
                                    }

                                    1 -> {
                                        month = validateMonth(value)
                                        month
                                    }

                                    else -> {
                                        day = validateDay(value)
                                        day
                                    }
                                }

                                setValues(value, swipeColumnNum)
                            }

                            swipeBeforeY = ev.y

                            return true
                        }

                        // Ending or cancelling the gesture stops swipe handling, but swipeSumY is
                        // kept and carries over to the next swipe.
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            isSwiping = false
                            return true
                        }
                    }

                    return true
                }
            })
        }

        // 値の変更処理を追加する
        (0 until views.size).forEach {
            views[it].forEach(setTouchEvent)
        }

        // 線の部分の処理
        listOf<View>(
            view.findViewById(R.id.line1),
            view.findViewById(R.id.line2),
            view.findViewById(R.id.line3),
            view.findViewById(R.id.line4),
            view.findViewById(R.id.line5),
            view.findViewById(R.id.line6)
        ).forEach(setTouchEvent)

        // 設定
        builder.setView(view)

        return builder.create()
    }

    /**
     * columnNumを基準にして、表示・内部処理の値を変更する
     *
     * @param value Int
     * @param columnNum Int 基準とするカラム番号
     */
    private fun setValues(value: Int = -1, columnNum: Int) {
        // うるう年処理
        maxDays[1] = 28
        // Gregorian leap year rule: 2000 gives 29 and 1900 gives 28.
        if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) maxDays[1] = 29

        when (columnNum) {
            0 -> {
                // The neighbour cells also go through validation, so year 1930 shows 2030 above
                // it.
                views[columnNum][0].text = validateYear(value - 1).toString()
                views[columnNum][1].text = validateYear(value).toString()
                views[columnNum][2].text = validateYear(value + 1).toString()
            }

            1 -> {
                views[columnNum][0].text = validateMonth(value - 1).toString()
                views[columnNum][1].text = validateMonth(value).toString()
                views[columnNum][2].text = validateMonth(value + 1).toString()
            }

            else -> {
                views[columnNum][0].text = validateDay(value - 1).toString()
                views[columnNum][1].text = validateDay(value).toString()
                views[columnNum][2].text = validateDay(value + 1).toString()
            }
        }

        // The recursion is one level deep, because the nested call passes column 2. Example:
        // changing 2020年2月29日 to 2021 clamps the day to 28.
        if (columnNum != 2) {
            // 月日のvalidation
            day = maxDays[month - 1].let {
                if (day > it)
                    it
                else
                    day
            }

            setValues(day, 2)
        }
    }

    /**
     * 値が範囲内に収まるようにする
     *
     * @param value Int
     * @return Int
     */
    private fun validateYear(value: Int): Int {
        // 最小年と最大年の処理
        return when {
            // The range wraps at both ends: 1929 becomes 2030 and 2031 becomes 1930.
            value < 1930 -> 2030
            value > 2030 -> 1930
            else -> value
        }
    }

    /**
     * 値が範囲内に収まるようにする
     *
     * @param value Int
     * @return Int
     */
    private fun validateMonth(value: Int): Int {
        // 最小月と最大月の処理
        return when {
            // Month wraps the same way: 0 becomes 12 and 13 becomes 1.
            value < 1 -> 12
            value > 12 -> 1
            else -> value
        }
    }

    /**
     * 値が範囲内に収まるようにする
     *
     * @param value Int
     * @return Int
     */
    private fun validateDay(value: Int): Int {
        // 最小日と最大日の処理
        return if (value < 1) {
            // その月の最終日にする
            maxDays[month - 1]
        } else if (value > maxDays[month - 1])
            // Days past the month's length wrap to 1, while values below 1 go to the last day of
            // the current month, so the current month must be in 1..12 here.
            1
        else
            value
    }
}
