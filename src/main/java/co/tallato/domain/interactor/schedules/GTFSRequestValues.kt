package co.tallato.domain.interactor.schedules

import co.tallato.domain.interactor.UseCase
import java.util.Date

/** The origin stop, and for trips the destination stop and the day. */
class GTFSRequestValues(val originId: String, val destinationId: String = "", val date: Date = Date()) : UseCase.RequestValues
