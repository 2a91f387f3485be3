package f3

// Theme attributes that the option rows' text colours come from.
object a_2 {
    const val i: Int = android.R.attr.textColorSecondary
}
