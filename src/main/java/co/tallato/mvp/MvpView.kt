package co.tallato.mvp

/**
 * What a presenter talks to; a screen's contract extends it with what the presenter asks it to show.
 */
interface MvpView
