/*
 * Shows a transit timetable between an origin and a destination stop picked from two spinners for
 * a chosen date, and starts a ticket purchase for that pair. The view model publishes origin
 * stops, destination stops, stop times, agencies and schedule header items as LiveData;
 * observeLiveData routes each one to a display method that redraws a spinner, the header or the
 * list. Choosing an origin requests its destinations, and choosing a destination while an origin
 * is set requests stop times for selectedDate. The chosen stop ids are written to the SDK utility
 * on pause and read back, then cleared, when the stop lists next arrive, so the selection survives
 * leaving the screen.
 */
package co.tallato.schedules

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.core.graphics.ColorUtils
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.tallato.CustomerMobileApp
import co.tallato.R
import co.tallato.base.BaseMvvmFragment
import co.tallato.buy_tickets.BuyTicketsActivity
import co.tallato.formly.adapterdelegates.DatePickerFragment
import co.tallato.gtfs.Agency
import co.tallato.gtfs.DataObjects.Schedule
import co.tallato.gtfs.Stop
import co.tallato.sdk.TallatoSDK
import co.tallato.sdk.schedules.ScheduleItem

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

class SchedulesActivityFragment : BaseMvvmFragment() {
    /**
     * Set only through setDate. onViewCreated sets it to today before any listener can fire, which
     * the destination listener's non-null assertion relies on.
     */
    private var selectedDate: Date? = null
    /**
     * Last origin picked in the spinner. It is saved on pause and must be non-null whenever stop
     * times arrive.
     */
    private var stopOrigin: Stop? = null
    private var stopDestination: Stop? = null
    /**
     * List adapter, rebuilt on every stop-times update and cleared when the origin changes.
     */
    private var scheduleItemsRecyclerview: ScheduleItemsRecyclerview? = null
    /**
     * One-shot flag, set when the selected date is today. displayStopTimes uses it once to scroll
     * to the next departure and then resets it.
     */
    private var scrollToCurrentTime: Boolean = false
    /**
     * Header items from the view model. They are also handed to each new list adapter.
     */
    private var scheduleItems: List<ScheduleItem>? = ArrayList()
    private var selectedDestination: Stop? = null
    private lateinit var originAdapter: OriginDestinationSpinnerAdapter
    private lateinit var destinationAdapter: OriginDestinationSpinnerAdapter
    /**
     * Origin remembered during a swap. displayDestinationStops consumes it, then sets it back to
     * null.
     */
    private var stopHolder: Stop? = null
    /**
     * Current contents of the destination spinner, used to look up a stop's position by its
     * identifier.
     */
    private var destinationStops: List<Stop> = ArrayList()
    private var agencies: List<Agency> = ArrayList()
    /**
     * Current contents of the origin spinner, used to look up a stop's position by its identifier.
     */
    private var originStops: List<Stop> = ArrayList()
    lateinit var viewModel: SchedulesViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_schedules, container, false)
    }

    override fun onInject() {
        CustomerMobileApp.component.inject(this)
    }

    /**
     * Only non-null identifiers are written, so a stop without an id leaves the previously saved
     * value in place.
     */
    override fun onPause() {
        super.onPause()
        stopOrigin?.let { stop ->
            stop.identifier?.let { identifier ->
                TallatoSDK.SDKUtility.setorigin(identifier)
            }
        }
        stopDestination?.let { stop ->
            stop.identifier?.let { identifier ->
                TallatoSDK.SDKUtility.setDestination(identifier)
            }
        }
    }

    /**
     * Runs on every resume, so the origin list is reloaded each time, and its arrival triggers the
     * saved-selection restore in displayOriginStops.
     */
    override fun onResume() {
        viewModel.getOriginList()
        setupSchedulesRecyclerView()
        viewModel.loadScheduleItems(confHelper.scheduleItems)
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val schedulesViewModel = CustomerMobileApp.appComponent.getSchedulesViewModel()
        // The factory hands back the injected instance for any requested class. Once the
        // fragment's store holds a view model, get returns that stored one and the factory is not
        // used again.
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return schedulesViewModel as T
            }
        }).get(SchedulesViewModel::class.java)
        setUpOriginDestinationListeners()
        onDatePickerButtonClickListener()
        viewModel.getAgencies()
        // Starting on today also sets scrollToCurrentTime. No stop times are fetched yet, because
        // no stops are chosen at this point.
        setDate(Date())
        // The buy button stays disabled until a destination with an identifier is picked.
        setBuyButtonEnabled(false)
        onBuyClick()
        onSwapImageClick()
        observeLiveData(view.context)
    }

    private fun setUpOriginDestinationListeners() {

        // Picking an origin enables the destination spinner and requests that origin's
        // destinations. The old list is cleared because its stop times belonged to the previous
        // pair.
        this@SchedulesActivityFragment.view?.findViewById<Spinner>(R.id.spinnerOrigin)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                stopOrigin = parent.getItemAtPosition(position) as Stop

                stopOrigin?.let { stop ->
                    if (!stop.equals("")) {
                        stop.identifier?.let { stopId ->
                            this@SchedulesActivityFragment.view?.findViewById<Spinner>(R.id.spinnerDestination)?.isEnabled = true
                            viewModel.getDestinations(stop)
                        }
                    }
                }
                if (scheduleItemsRecyclerview != null) {
                    scheduleItemsRecyclerview?.clear()
                }
                // Here view is the selected row passed to the listener, not the fragment's root,
                // so this lookup searches inside that row.
                view?.findViewById<View>(R.id.view)?.visibility = View.GONE
                this@SchedulesActivityFragment.view?.findViewById<TextView>(R.id.tvNoDataAvailable)?.visibility = View.GONE
                this@SchedulesActivityFragment.view?.findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.VISIBLE
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
                parent.setSelection(originAdapter.count)
            }
        }


        this@SchedulesActivityFragment.view?.findViewById<Spinner>(R.id.spinnerDestination)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // The placeholder adapter set in displayOriginStops holds a single "" string. This
                // comparison skips it before the item is cast to Stop.
                if ((parent.getItemAtPosition(position)) != "") {

                    selectedDestination = parent.getItemAtPosition(position) as Stop

                    selectedDestination?.let { stop ->
                        if (!stop.equals("")) {
                            stopDestination = parent.getItemAtPosition(position) as Stop
                            if (stopOrigin != null && !stopOrigin!!.equals("") && (stopDestination != null)) {

                                if(stopDestination!!.identifier != null)
                                {
                                    // Stop times are requested only when both stops exist and the
                                    // destination has an identifier. That is also the only point
                                    // where the buy button becomes enabled.
                                    viewModel.getStopTimes(stopOrigin!!.identifier, stopDestination!!.identifier, selectedDate!!)
                                    setBuyButtonEnabled(true)
                                }

                            }
                        }
                    }
                    // When the date is today, the next stop-times update scrolls the list to the
                    // upcoming departure.
                    if (DateUtils.isToday(selectedDate!!.time)) {
                        scrollToCurrentTime = true
                    }

                }
                // As in the origin listener, view is the selected row here.
                if (view?.findViewById<View>(R.id.view) != null) {
                    view.findViewById<View>(R.id.view).visibility = View.GONE
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
                parent.setSelection(originAdapter.count)
            }
        }
    }



    /**
     * Each observer hands its data to a display or setter method, and the order in which values
     * arrive decides what is on screen.
     */
    private fun observeLiveData(context: Context) {
        viewModel.originListLiveData.observe(this) { venues ->
            displayOriginStops(venues, context)
        }
        viewModel.stopListLiveData.observe(this) { stopTimes ->
            displayStopTimes(stopTimes)
        }


        viewModel.agenciesLiveData.observe(this) { agencies ->
            setAgencies(agencies)
        }
        viewModel.destinationsLiveData.observe(this) { venues ->
            displayDestinationStops(venues, context)

        }

        viewModel.scheduleLiveData.observe(this) { venues ->
            setSchedulesItem(venues)

        }
    }

    /**
     * Fills up to four header columns, in order, with the names of the first items and hides any
     * column that has no item. For example, two items label Train and Departs and hide Arrivals
     * and Trips. This method never makes a hidden column visible again.
     */
    private fun setSchedulesItem(schedulesItem: List<ScheduleItem>?) {
        scheduleItems = schedulesItem
        val header = requireView().findViewById<View>(R.id.header)
        val mTextViewTrain = header?.findViewById<TextView>(R.id.textViewTrain)
        val mTextViewDepart = header?.findViewById<TextView>(R.id.textViewDeparts)
        val mTextViewDArrivals = header?.findViewById<TextView>(R.id.textViewArrivals)
        val mTextViewTrips = header?.findViewById<TextView>(R.id.textViewTrips)
        val textViewArray: MutableList<TextView?> = ArrayList()
        textViewArray.add(mTextViewTrain)
        textViewArray.add(mTextViewDepart)
        textViewArray.add(mTextViewDArrivals)
        textViewArray.add(mTextViewTrips)
        for (i in textViewArray.indices) {
            if (scheduleItems != null && (scheduleItems!!.size - 1) >= i) {
                textViewArray[i]?.let {
                    it.text = schedulesItem?.get(i)?.name
                }
            } else {
                textViewArray[i]?.visibility = View.GONE
            }
        }
        header.setBackgroundColor(confHelper.collectionThemeBackgroundColor)
    }

    /**
     * Builds a new adapter on every update. It asserts both stops are non-null, which holds
     * because stop times are requested only after both are chosen.
     */
    private fun displayStopTimes(stopTimes: List<Schedule>?) {
        scheduleItemsRecyclerview = ScheduleItemsRecyclerview(null,
                stopTimes?.toMutableList(), scheduleItems, stopOrigin!!, stopDestination!!, agencies)

        this@SchedulesActivityFragment.view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = scheduleItemsRecyclerview

        if (scrollToCurrentTime) {
            val layoutManager = this@SchedulesActivityFragment.view?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager
            layoutManager?.scrollToPosition(getPositionOfCurrentTimeSchedule(stopTimes))
        }
        // Resetting the flag keeps later refreshes for the same day from jumping the list again.
        scrollToCurrentTime = false
        // A null or empty result hides the list and shows the no-data message instead.
        if (stopTimes != null && stopTimes.size > 0) {
            this@SchedulesActivityFragment.view?.findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.VISIBLE
            this@SchedulesActivityFragment.view?.findViewById<TextView>(R.id.tvNoDataAvailable)?.visibility = View.GONE
        } else {
            this@SchedulesActivityFragment.view?.findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.GONE
            this@SchedulesActivityFragment.view?.findViewById<TextView>(R.id.tvNoDataAvailable)?.visibility = View.VISIBLE
        }
    }

    /**
     * Called on each resume. Checking the decoration count keeps a second divider from being added
     * every time.
     */
    private fun setupSchedulesRecyclerView() {
        val recyclerView = this@SchedulesActivityFragment.view?.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        if (recyclerView?.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(DividerItemDecoration(context,
                    DividerItemDecoration.VERTICAL))
        }
    }

    private fun makePrettyDate(dateSelected: Date): String {
        // Produces the full weekday name, the abbreviated month followed by a literal dot, a
        // two-digit day and a four-digit year, in the device locale.
        val simpleDateFormat = SimpleDateFormat("EEEE, MMM. dd, yyyy", Locale.getDefault())
        return simpleDateFormat.format(dateSelected)
    }

    private fun setBuyButtonEnabled(bBuyActive: Boolean) {
        if (!bBuyActive) {
            // Alpha 26 out of 255 gives the disabled tint about 10% opacity of the accent color.
            val mLightenColor = ColorUtils.setAlphaComponent(confHelper.accentThemeBacgroundColor, 26)
            this@SchedulesActivityFragment.view?.findViewById<Button>(R.id.buttonBuy)
                ?.backgroundTintList = ColorStateList.valueOf(mLightenColor)
        } else {
            this@SchedulesActivityFragment.view?.findViewById<Button>(R.id.buttonBuy)
                ?.backgroundTintList = ColorStateList.valueOf(confHelper.backgroundThemeAccentColor)
        }
        this@SchedulesActivityFragment.view?.findViewById<Button>(R.id.buttonBuy)?.isEnabled = bBuyActive
    }

    private fun onBuyClick() {
        // The stop fields are read when the button is clicked, not when the listener is set, so
        // the purchase uses the pair chosen at that moment. The category name joins the two stop
        // names with " / ".
        this@SchedulesActivityFragment.view?.findViewById<Button>(R.id.buttonBuy)?.setOnClickListener {
            val originStop: Stop? = stopOrigin
            val destinationStop: Stop? = stopDestination
            if (originStop != null && destinationStop != null && selectedDate != null) {
                val intent = Intent(activity, BuyTicketsActivity::class.java)
                intent.putExtra("gtfs_origin_stop_id", originStop.identifier)
                intent.putExtra("gtfs_destination_stop_id", destinationStop.identifier)
                intent.putExtra("categoryName", originStop.stopName + " / " + destinationStop.stopName)
                intent.putExtra("from_native_schedule", true)
                activity?.startActivity(intent)
            }
        }
    }

    /**
     * Besides updating the label, this refetches stop times when both stops have identifiers, so
     * changing the date refreshes the list. The scroll flag is only ever set here, never cleared.
     */
    private fun setDate(date: Date) {
         selectedDate = date
        this@SchedulesActivityFragment.view?.findViewById<Button>(R.id.buttonSchedulesDate)?.text = makePrettyDate(date)
        if (DateUtils.isToday(date.time)) {
            scrollToCurrentTime = true
        }
        if (stopOrigin != null && stopOrigin!!.identifier != null && stopDestination != null && stopDestination!!.identifier != null) {

            viewModel.getStopTimes(stopOrigin!!.identifier, stopDestination!!.identifier, date)

        }
    }

    private fun onDatePickerButtonClickListener() {
        // requireView is fine here because this runs from onViewCreated, after the view exists.
        // The picker calls back into setDate only with a non-null date.
        this@SchedulesActivityFragment.requireView().findViewById<Button>(R.id.buttonSchedulesDate).setOnClickListener {
            val datePickerFragment = DatePickerFragment()
            datePickerFragment.setListener(object : DatePickerFragment.OnSetDateListener {
                override fun onSetDate(date: Date?) {
                    date?.let {
                        setDate(date)
                    }
                }
            })
            val fragmentManager = fragmentManager
            // The dialog is shown only if a fragment manager is available.
            fragmentManager?.let {
                datePickerFragment.show(it, "datePicker")
            }

        }
    }

    /**
     * A swap rebuilds the origin spinner and selects the old destination in it. The origin
     * listener then requests destinations for the new origin, and displayDestinationStops selects
     * stopHolder among them. The guards need both stops, a non-blank destination id and a date.
     */
    private fun onSwapImageClick() {
        this@SchedulesActivityFragment.view?.findViewById<ImageView>(R.id.imageViewSwap)?.setOnClickListener {
            if (stopOrigin == null || stopDestination == null) return@setOnClickListener

            if (stopDestination!!.identifier == null || stopDestination!!.identifier.isBlank()) return@setOnClickListener

            if (selectedDate == null) return@setOnClickListener

            // The current origin becomes the destination once the new destination list arrives
            stopHolder = stopOrigin

            // Returns -1 when the old destination is not in the origin list.
            val positionOrigin = getPosition(originStops, stopDestination!!.identifier)
            val originStopActivity = context as Activity
            originAdapter = OriginDestinationSpinnerAdapter(originStopActivity, true, originStops)
            this@SchedulesActivityFragment.view?.findViewById<Spinner>(R.id.spinnerOrigin)?.adapter = originAdapter
            this@SchedulesActivityFragment.view?.findViewById<Spinner>(R.id.spinnerOrigin)?.setSelection(positionOrigin)



        }
    }


    /**
     * Linear scan that returns the index of the first stop whose identifier equals id. It returns
     * -1 for a null list, an empty list or no match.
     */
    private fun getPosition(venues: List<Stop>?, id: String?): Int {
        if (venues != null) {
            for (i in venues.indices) {
                if (venues[i].identifier != null && (venues[i].identifier == id)) {
                    return i
                }
            }
        }
        return -1
    }

    /**
     * Compares times of day as seconds since midnight and returns the index of the first departure
     * strictly after now. For example, at 14:30:00 now is 52200, and a departure of "14:45:00" is
     * 53100, so that row is chosen. Unparseable rows are skipped, and if none is later the list
     * stays at the top (0).
     */
    private fun getPositionOfCurrentTimeSchedule(schedules: List<Schedule>?): Int {
        if (schedules != null) {
            for (schedule in schedules) {
                val dateFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
                var departureTime: Date? = null
                try {
                    departureTime = dateFormat.parse(schedule.tripDepartureTime)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
                if (departureTime != null) {
                    val nowCalendar = Calendar.getInstance()
                    nowCalendar.time = Date()
                    val departureCalendar = Calendar.getInstance()
                    departureCalendar.time = departureTime
                    val departureSeconds = departureCalendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 + departureCalendar.get(Calendar.MINUTE) * 60 + departureCalendar.get(Calendar.SECOND)
                    val nowSeconds = nowCalendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 + nowCalendar.get(Calendar.MINUTE) * 60 + nowCalendar.get(Calendar.SECOND)
                    if (departureSeconds > nowSeconds) {
                        return schedules.indexOf(schedule)
                    }
                }
            }
        }
        return 0
    }

    private fun setAgencies(agencies: List<Agency>) {
        this.agencies = agencies
    }

    /**
     * Rebuilding the adapter replaces the origin selection, and the selection set below fires the
     * origin listener, which loads destinations.
     */
    private fun displayOriginStops(venues: List<Stop>, context: Context) {
        originStops = venues
         originAdapter = OriginDestinationSpinnerAdapter(context as Activity, true, venues)
        this@SchedulesActivityFragment.view?.findViewById<Spinner>(R.id.spinnerOrigin)?.adapter = originAdapter
        // With no saved origin, the destination spinner gets a single blank, disabled entry. The
        // saved destination is cleared so it cannot be restored against a different origin.
        if (TallatoSDK.SDKUtility.getorigin() == "") {
            this@SchedulesActivityFragment.view?.findViewById<Spinner>(R.id.spinnerOrigin)?.setSelection(originAdapter.count)

             val adapter = ArrayAdapter(context, R.layout.spinner_tv, java.util.ArrayList<String>().apply { add("") }) // Single blank entry
            adapter.setDropDownViewResource(R.layout.spinner_tv)
            this@SchedulesActivityFragment.view?.findViewById<Spinner>(R.id.spinnerDestination)?.adapter = adapter
            this@SchedulesActivityFragment.view?.findViewById<Spinner>(R.id.spinnerDestination)?.isEnabled = false

            TallatoSDK.SDKUtility.setDestination("")
        } else {
            // The saved origin id is cleared right after it is read, so the restore happens only
            // once per save.
            val savedOriginId = TallatoSDK.SDKUtility.getorigin()
            val positionOrigin = getPosition(venues, savedOriginId)
            TallatoSDK.SDKUtility.setorigin("")
            this@SchedulesActivityFragment.view?.findViewById<Spinner>(R.id.spinnerOrigin)?.setSelection(positionOrigin)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    private fun displayDestinationStops(venues: List<Stop>, context: Context) {
        destinationStops = venues
        destinationAdapter = OriginDestinationSpinnerAdapter(context as Activity, false, destinationStops)

        this@SchedulesActivityFragment.view?.findViewById<Spinner>(R.id.spinnerDestination)?.adapter = destinationAdapter

        // Precedence for the destination selection is: the origin held by a swap, then a
        // destination saved on pause, then the adapter-count position.
        if (stopHolder != null && stopHolder!!.identifier != null) {
            val positionDestination = getPosition(destinationStops, stopHolder!!.identifier)
            stopHolder = null
            this@SchedulesActivityFragment.view?.findViewById<Spinner>(R.id.spinnerDestination)?.setSelection(positionDestination)
        }  else if (TallatoSDK.SDKUtility.getdestination() != "") {
            val savedDestinationId = TallatoSDK.SDKUtility.getdestination()
            val positionDestination = getPosition(destinationStops, savedDestinationId)
            // The saved id is cleared once used, so later destination lists for other origins do
            // not reselect it.
            TallatoSDK.SDKUtility.setDestination("")
            this@SchedulesActivityFragment.view?.findViewById<Spinner>(R.id.spinnerDestination)?.setSelection(positionDestination)
        } else {
            this@SchedulesActivityFragment.view?.findViewById<Spinner>(R.id.spinnerDestination)?.setSelection(destinationAdapter.count)
        }
    }

    companion object {}
}
