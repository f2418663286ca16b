/*
 * Creates the app's view models from one database handle. create tests the requested class against
 * each known view model in turn, builds the repositories that view model's constructor takes from
 * the database's DAOs, and returns the result cast to the requested type. Every call builds new
 * repositories, so two view models made by the same factory share no repository objects. A null
 * database is accepted when the factory is built, but it then makes every create call throw, and a
 * class that matches no branch throws as well.
 */
package com.synelio.selfschedule.ui.common

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.synelio.selfschedule.data.repositories.NotificationRepository
import com.synelio.selfschedule.data.repositories.PatientRepository
import com.synelio.selfschedule.data.repositories.UserRepository
import com.synelio.selfschedule.data.sources.local.DataBase
import com.synelio.selfschedule.ui.home.viewmodels.AboutViewModel
import com.synelio.selfschedule.ui.home.viewmodels.HomeScreenViewModel
import com.synelio.selfschedule.ui.home.viewmodels.HomeViewModel
import com.synelio.selfschedule.ui.login.basic.LoginViewModel
import com.synelio.selfschedule.ui.login.pin.LoginByPinViewModel
import com.synelio.selfschedule.ui.mypatients.viewmodels.MyPatientsViewModel
import com.synelio.selfschedule.ui.mypatients.viewmodels.SearchPatientViewModel
import com.synelio.selfschedule.ui.mypatients.viewmodels.StatusDetailsViewModel
import com.synelio.selfschedule.ui.notifications.NotificationViewModel
import com.synelio.selfschedule.ui.profile.ProfileInfoViewModel
import com.synelio.selfschedule.ui.referral.viewmodels.AssessmentCompletedViewModel
import com.synelio.selfschedule.ui.referral.viewmodels.PatientAddressViewModel
import com.synelio.selfschedule.ui.referral.viewmodels.PatientNameViewModel
import com.synelio.selfschedule.ui.referral.viewmodels.SummaryViewModel
import com.synelio.selfschedule.ui.registration.viewmodels.RegistrationViewModel
import com.synelio.selfschedule.ui.reset_password.ResetPasswordViewModel
import com.synelio.selfschedule.ui.settings.viewmodels.ChangeEmailViewModel
import com.synelio.selfschedule.ui.settings.viewmodels.ChangePasswordViewModel
import com.synelio.selfschedule.ui.settings.viewmodels.ManageNotificationsViewModel
import com.synelio.selfschedule.ui.settings.viewmodels.ProfileViewModel
import com.synelio.selfschedule.ui.settings.viewmodels.SettingsViewModel
import com.synelio.selfschedule.ui.splash.SplashViewModel
import com.synelio.selfschedule.ui.verify_email.viewmodels.FingerprintViewModel
import com.synelio.selfschedule.ui.verify_email.viewmodels.PinViewModel
import com.synelio.selfschedule.ui.verify_email.viewmodels.VerifyEmailViewModel
import com.synelio.selfschedule.ui.wizard.WizardViewModel

/**
 * The constructor never fails on a null db. The check happens only when create is called.
 */
class ViewModelFactory(db: DataBase?) : ViewModelProvider.Factory {

    /**
     * Keeping db in a private val lets the compiler smart-cast it to non-null after the check in
     * create, so the branches can call its DAO methods directly.
     */
    private val dataBase = db

    /**
     * isAssignableFrom is true when modelClass is the listed class or one of its supertypes, and
     * the first matching branch wins. For example, asking for ViewModel::class.java itself would
     * match the first branch and return a SplashViewModel.
     */
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // This check runs before any branch, so with a null database even an unknown class gets
        // this message instead of "Unknown ViewModel class".
        if (dataBase == null)
            throw IllegalArgumentException("DataBase can not be null")

        val viewModel: ViewModel = when {
            modelClass.isAssignableFrom(SplashViewModel::class.java) -> {
                // A UserRepository is always built from the same two DAOs, userDao and
                // loginDataDao, in that order.
                SplashViewModel(
                    UserRepository(
                        dataBase.userDao(),
                        dataBase.loginDataDao()
                    )
                )
            }
            modelClass.isAssignableFrom(HomeViewModel::class.java) -> {
                // The arguments are positional and must follow the constructor's order: the
                // patient repository first, then the user repository.
                HomeViewModel(
                    PatientRepository(dataBase.patientDao()),
                    UserRepository(
                        dataBase.userDao(),
                        dataBase.loginDataDao()
                    )
                )
            }
            modelClass.isAssignableFrom(HomeScreenViewModel::class.java) -> {
                HomeScreenViewModel(
                    UserRepository(
                        dataBase.userDao(),
                        dataBase.loginDataDao()
                    )
                )
            }
            modelClass.isAssignableFrom(SettingsViewModel::class.java) -> {
                SettingsViewModel(
                    UserRepository(
                        dataBase.userDao(),
                        dataBase.loginDataDao()
                    )
                )
            }
            modelClass.isAssignableFrom(FingerprintViewModel::class.java) -> {
                FingerprintViewModel(
                    UserRepository(
                        dataBase.userDao(),
                        dataBase.loginDataDao()
                    )
                )
            }
            modelClass.isAssignableFrom(PinViewModel::class.java) -> {
                PinViewModel(
                    UserRepository(
                        dataBase.userDao(),
                        dataBase.loginDataDao()
                    )
                )
            }
            // These three patient screens need only the patient DAO, with no user repository.
            modelClass.isAssignableFrom(MyPatientsViewModel::class.java) -> {
                MyPatientsViewModel(PatientRepository(dataBase.patientDao()))
            }
            modelClass.isAssignableFrom(SearchPatientViewModel::class.java) -> {
                SearchPatientViewModel(PatientRepository(dataBase.patientDao()))
            }
            modelClass.isAssignableFrom(StatusDetailsViewModel::class.java) -> {
                StatusDetailsViewModel(PatientRepository(dataBase.patientDao()))
            }
            modelClass.isAssignableFrom(NotificationViewModel::class.java) -> {
                // This branch passes three repositories, in the order notification, patient, user.
                NotificationViewModel(
                    NotificationRepository(dataBase.notificationDao()),
                    PatientRepository(dataBase.patientDao()),
                    UserRepository(
                        dataBase.userDao(),
                        dataBase.loginDataDao()
                    )
                )
            }
            modelClass.isAssignableFrom(PatientNameViewModel::class.java) -> {
                PatientNameViewModel(
                    UserRepository(
                        dataBase.userDao(),
                        dataBase.loginDataDao()
                    )
                )
            }
            modelClass.isAssignableFrom(SummaryViewModel::class.java) -> {
                SummaryViewModel(
                    UserRepository(
                        dataBase.userDao(),
                        dataBase.loginDataDao()
                    )
                )
            }
            modelClass.isAssignableFrom(ChangeEmailViewModel::class.java) -> {
                ChangeEmailViewModel(
                    UserRepository(
                        dataBase.userDao(),
                        dataBase.loginDataDao()
                    )
                )
            }
            modelClass.isAssignableFrom(ManageNotificationsViewModel::class.java) -> {
                // This branch passes the notification repository before the user repository.
                ManageNotificationsViewModel(
                    NotificationRepository(dataBase.notificationDao()),
                    UserRepository(
                        dataBase.userDao(),
                        dataBase.loginDataDao()
                    )
                )
            }
            modelClass.isAssignableFrom(ChangePasswordViewModel::class.java) -> {
                ChangePasswordViewModel(
                    UserRepository(
                        dataBase.userDao(),
                        dataBase.loginDataDao()
                    )
                )
            }
            modelClass.isAssignableFrom(ProfileViewModel::class.java) -> {
                ProfileViewModel(
                    UserRepository(
                        dataBase.userDao(),
                        dataBase.loginDataDao()
                    )
                )
            }
            modelClass.isAssignableFrom(LoginViewModel::class.java) -> {
                // The order here differs from NotificationViewModel: user first, then
                // notification, then patient.
                LoginViewModel(
                    UserRepository(
                        dataBase.userDao(),
                        dataBase.loginDataDao()
                    ),
                    NotificationRepository(dataBase.notificationDao()),
                    PatientRepository(dataBase.patientDao())
                )
            }
            modelClass.isAssignableFrom(LoginByPinViewModel::class.java) -> {
                LoginByPinViewModel(
                    UserRepository(
                        dataBase.userDao(),
                        dataBase.loginDataDao()
                    )
                )
            }
            modelClass.isAssignableFrom(ProfileInfoViewModel::class.java) -> {
                ProfileInfoViewModel(
                    UserRepository(
                        dataBase.userDao(),
                        dataBase.loginDataDao()
                    )
                )
            }
            modelClass.isAssignableFrom(VerifyEmailViewModel::class.java) -> {
                // This branch takes the same three repositories in the same order as
                // LoginViewModel.
                VerifyEmailViewModel(
                    UserRepository(
                        dataBase.userDao(),
                        dataBase.loginDataDao()
                    ),
                    NotificationRepository(dataBase.notificationDao()),
                    PatientRepository(dataBase.patientDao())
                )
            }
            modelClass.isAssignableFrom(AboutViewModel::class.java) -> {
                AboutViewModel(
                    UserRepository(
                        dataBase.userDao(),
                        dataBase.loginDataDao()
                    )
                )
            }
            modelClass.isAssignableFrom(AssessmentCompletedViewModel::class.java) -> {
                AssessmentCompletedViewModel(
                    UserRepository(
                        dataBase.userDao(),
                        dataBase.loginDataDao()
                    )
                )
            }
            modelClass.isAssignableFrom(RegistrationViewModel::class.java) -> {
                RegistrationViewModel(
                    UserRepository(
                        dataBase.userDao(),
                        dataBase.loginDataDao()
                    )
                )
            }
            modelClass.isAssignableFrom(PatientAddressViewModel::class.java) -> {
                PatientAddressViewModel(
                    UserRepository(
                        dataBase.userDao(),
                        dataBase.loginDataDao()
                    )
                )
            }
            modelClass.isAssignableFrom(ResetPasswordViewModel::class.java) -> {
                ResetPasswordViewModel(
                    UserRepository(
                        dataBase.userDao(),
                        dataBase.loginDataDao()
                    )
                )
            }
            // This is the last known class. A new view model needs its own branch above the else,
            // or requesting it throws.
            modelClass.isAssignableFrom(WizardViewModel::class.java) -> {
                WizardViewModel(
                    UserRepository(
                        dataBase.userDao(),
                        dataBase.loginDataDao()
                    )
                )
            }
            else -> throw IllegalArgumentException("Unknown ViewModel class")
        }

        // This cast is not checked at run time, because T is erased. It holds because a branch
        // only runs when the class it builds is assignable to modelClass.
        return viewModel as T
    }
}
