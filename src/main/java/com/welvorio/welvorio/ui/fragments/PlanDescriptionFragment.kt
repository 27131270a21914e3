/*
 * Displays one plan in a fragment. newInstance packs the Plan into the arguments bundle, onCreate
 * reads it back into plan, and onCreateView builds a PlanSelectionView from it inside the layout's
 * container, with the host activity as its listener. From onStart on, a polling stream watches
 * login state and hides the view's login link once it turns true. onDestroy disposes every
 * subscription gathered in disposables. Create the fragment through newInstance so the arguments
 * exist before onCreate.
 */
package com.welvorio.welvorio.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.welvorio.welvorio.AccountManager
import com.welvorio.welvorio.R
import com.welvorio.welvorio.models.Plan
import com.welvorio.welvorio.paywall.PlanSelectionView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.android.inject
import java.util.concurrent.TimeUnit

class PlanDescriptionFragment : Fragment() {

    private val userRepository: AccountManager by inject()
    private var planDescriptionView: PlanSelectionView? = null
    private lateinit var plan: Plan
    private val disposables = CompositeDisposable()

    companion object {
        fun newInstance(planDescription: Plan): PlanDescriptionFragment {
            val fragment = PlanDescriptionFragment()
            val bundle = Bundle()
            // onCreate reads the plan back with this same key string, so the two must match or
            // plan stays unset.
            bundle.putParcelable("com.test.test.input.key.to.fragment.plan.description.key", planDescription)
            fragment.arguments = bundle

            return fragment
        }
    }

    fun releasePlanDescriptionView() {
        planDescriptionView?.clearListener()
    }

    override fun onStart() {
        super.onStart()
        // After a short delay, hide the login link once a user is known
        val subscription: Disposable = Observable.interval(30, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .flatMap { userRepository.isLoggedIn() }
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { hasUser ->
                    if (hasUser) {
                        // distinctUntilChanged lets only changes through, so this runs once for
                        // each switch to true (false, true, true delivers one true), and a later
                        // false leaves the link hidden.
                        planDescriptionView?.hideLoginLink()
                    }
                }
        // The subscription is kept until onDestroy, not onStop, so polling continues while the
        // fragment is stopped.
        disposables.add(subscription)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getParcelable<Plan>("com.test.test.input.key.to.fragment.plan.description.key")?.let {
            plan = it
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_plan_description, container, false)
        val container: LinearLayout = view.findViewById(R.id.container)
        activity?.let {
            // plan must already be set by onCreate; the activity serves as both the context and
            // the listener.
            planDescriptionView = PlanSelectionView(it, plan)
            planDescriptionView?.setListener(it)
        }
        container.addView(planDescriptionView)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
