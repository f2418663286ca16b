/*
 * Maps each tapped bottom-navigation item to a global action on the given NavController, and can
 * be passed anywhere a (NavigationItem) -> Unit callback is expected. Patients and Notification
 * pick between two enter-direction variants based on the fragment class currently shown. The other
 * items always use one fixed action.
 */
package com.synelio.selfschedule.ui

import androidx.navigation.NavController
import androidx.navigation.fragment.FragmentNavigator
import com.synelio.selfschedule.R
import com.synelio.selfschedule.ui.common.BottomNavigation
import com.synelio.selfschedule.ui.home.views.HomeFragment
import com.synelio.selfschedule.ui.settings.views.SettingsFragment

class BottomNavigationItemClickHandler(private val navController: NavController) : ((BottomNavigation.NavigationItem) -> Unit) {

    override operator fun invoke(navigationItem: BottomNavigation.NavigationItem) {

        val destination = navController.currentDestination
        // The safe cast gives null when there is no destination or it is not a fragment
        // destination. Null matches no class name below, so those cases take the else branches.
        val currentDestinationName  = (destination as? FragmentNavigator.Destination)?.className
        when(navigationItem){

            BottomNavigation.NavigationItem.HOME -> {
                navController.navigate(R.id.action_global_homeFragment_enter_left)
            }
            BottomNavigation.NavigationItem.PATIENTS -> {
                when(currentDestinationName){
                    // Only arriving from HomeFragment uses enter_right. Every other origin,
                    // including null, uses enter_left.
                    HomeFragment::class.java.name -> navController.navigate(R.id.action_global_myPatientsFragment_enter_right)
                    else -> navController.navigate(R.id.action_global_myPatientsFragment_enter_left)
                }

            }
            BottomNavigation.NavigationItem.REFER -> {
                navController.navigate(R.id.action_global_patientNameFragment)
            }
            BottomNavigation.NavigationItem.NOTIFICATION -> {
                when(currentDestinationName){
                    // Only SettingsFragment uses enter_left here. Every other origin uses
                    // enter_right.
                    SettingsFragment::class.java.name -> navController.navigate(R.id.action_global_notificationsFragment_enter_left)
                    else -> navController.navigate(R.id.action_global_notificationsFragment_enter_right)
                }
            }
            BottomNavigation.NavigationItem.SETTINGS -> {
                navController.navigate(R.id.action_global_settingsFragment_enter_right)
            }

        }
    }
}
