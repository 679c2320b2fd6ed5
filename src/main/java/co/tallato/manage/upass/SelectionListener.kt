package co.tallato.manage.upass

/** Told which option of a list the user picked. */
interface SelectionListener<T> {
    fun optionSelected(selection: T)
}
