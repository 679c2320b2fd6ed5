/*
 * Reads the schedules screen's data and publishes each result through its own LiveData. Every get
 * method hands load a suspending read and a setter; load runs the read in a coroutine on uiScope
 * and, by the Result kind, sets the data, sets errorLiveData to the first error, or ignores
 * Loading. The agency and stop lists turn null data into empty lists, while the trips keep a null
 * as null. loadScheduleItems sets the timetable directly, with no read.
 */
package co.tallato.schedules

import androidx.lifecycle.MutableLiveData

import co.tallato.base.BaseViewModel
import co.tallato.domain.interactor.UseCase
import co.tallato.domain.interactor.schedules.GTFSRequestValues
import co.tallato.domain.interactor.schedules.GetAgenciesUseCase
import co.tallato.domain.interactor.schedules.GetDestinationStops
import co.tallato.domain.interactor.schedules.GetOriginStops
import co.tallato.domain.interactor.schedules.GetSchedules
import co.tallato.domain.model.common.Result
import co.tallato.gtfs.Agency
import co.tallato.gtfs.DataObjects.Schedule
import co.tallato.gtfs.Stop
import co.tallato.sdk.schedules.ScheduleItem

import java.util.Date

import javax.inject.Inject

import kotlinx.coroutines.launch

/**
 * The schedules screen's data from the schedules database: the agencies, the origin stops, the
 * destinations of an origin and the trips between two stops on a day; and the timetable's
 * columns. A failed read gives its first error to errorLiveData.
 */
class SchedulesViewModel @Inject constructor(
    private val getAgenciesUseCase: GetAgenciesUseCase,
    private val getOriginStops: GetOriginStops,
    private val getDestinationStops: GetDestinationStops,
    private val getSchedules: GetSchedules
) : BaseViewModel() {

    val agenciesLiveData = MutableLiveData<List<Agency>>()
    val originListLiveData = MutableLiveData<List<Stop>>()
    val destinationsLiveData = MutableLiveData<List<Stop>>()
    /**
     * Nullable so that a Success with null data reaches observers as null instead of an empty
     * list.
     */
    val stopListLiveData = MutableLiveData<List<Schedule>?>()
    val scheduleLiveData = MutableLiveData<List<ScheduleItem>?>()

    /**
     * Each call launches its own coroutine, so calling twice runs two reads, and the one that ends
     * last sets the value.
     */
    fun getAgencies() = load({ getAgenciesUseCase(UseCase.EmptyRequestValues()) }) { agenciesLiveData.value = it.orEmpty() }

    fun getOriginList() = load({ getOriginStops(UseCase.EmptyRequestValues()) }) { originListLiveData.value = it.orEmpty() }

    /**
     * The destinations are looked up by the origin stop's identifier.
     */
    fun getDestinations(stop: Stop) =
        load({ getDestinationStops(GTFSRequestValues(stop.identifier)) }) { destinationsLiveData.value = it.orEmpty() }

    /**
     * The trips between the two stops on the given date; the result is stored as it comes, null
     * included.
     */
    fun getStopTimes(originId: String, destinationId: String, date: Date) =
        load({ getSchedules(GTFSRequestValues(originId, destinationId, date)) }) { stopListLiveData.value = it }

    fun loadScheduleItems(scheduleItems: List<ScheduleItem>) {
        scheduleLiveData.value = scheduleItems
    }

    /**
     * The read runs first and only then is show or errorLiveData called; a Loading result leaves
     * every LiveData as it was.
     */
    private fun <T> load(read: suspend () -> Result<T>, show: (T?) -> Unit) {
        uiScope.launch {
            when (val result = read()) {
                is Result.Success -> show(result.data)
                is Result.Failure -> errorLiveData.value = result.bmError.first()
                is Result.Loading -> Unit
            }
        }
    }
}
