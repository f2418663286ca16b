package com.synelio.selfschedule.ui.settings.viewmodels

import com.synelio.selfschedule.data.repositories.UserRepository
import com.synelio.selfschedule.ui.profile.ProfileInfoViewModel

// The user and the profile update, as the profile info screen has them
class ProfileViewModel(userRepository: UserRepository) : ProfileInfoViewModel(userRepository)
