/*
 * Holds the state of the building-suffix settings screen as read-only state flows, each backed by
 * a private mutable one. On creation it copies the stored suffix set and the selected suffix from
 * SharedPrefsManager into memory. addSuffix and removeSuffix change only that in-memory set until
 * saveSuffixSet writes it back. The caller toggles the loading flag separately.
 */
package com.veltazo.ui.settings

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import com.veltazo.util.Utils
import preferences.SharedPrefsManager

class BuildingAttributesViewModel(private val sharedPrefsManager: SharedPrefsManager) : ViewModel() {
    private val mutableIsLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = mutableIsLoading.asStateFlow()

    /**
     * Starts empty rather than null; once it holds null, addSuffix and removeSuffix leave it null
     * and saveSuffixSet writes nothing.
     */
    private val mutableSuffixes = MutableStateFlow<Set<String>?>(emptySet())
    val suffixes: StateFlow<Set<String>?> = mutableSuffixes.asStateFlow()

    private val mutableSelectedSuffix = MutableStateFlow<String?>(null)
    val selectedSuffix: StateFlow<String?> = mutableSelectedSuffix.asStateFlow()

    /**
     * Each collector runs in its own coroutine so neither blocks the other, and both stop when
     * viewModelScope is cancelled.
     */
    init {
        viewModelScope.launch {
            sharedPrefsManager.observeSuffixes().collect { mutableSuffixes.value = it }
        }
        viewModelScope.launch {
            sharedPrefsManager.observeSelectedSuffix().collect { mutableSelectedSuffix.value = it }
        }
    }

    fun hideLoading() {
        mutableIsLoading.update {
            false
        }
    }

    fun showLoading() {
        mutableIsLoading.update {
            true
        }
    }

    /**
     * Blank input is ignored; other input is stored trimmed, so "  A " adds "A", and adding a
     * value already present leaves the set unchanged.
     */
    fun addSuffix(suffix: String) {
        if (suffix.isNotBlank()) {
            mutableSuffixes.update { oldSet ->
                oldSet?.plus(suffix.trim())
            }
        }
    }

    /**
     * Persists at once, unlike suffix edits, which wait for saveSuffixSet.
     */
    fun saveSelectedSuffix(suffix: String) {
        viewModelScope.launch {
            sharedPrefsManager.putSelectedSuffix("BUILDING_SUFFIX_INDEX_KEY", suffix)
        }
    }

    fun saveSuffixSet() {
        viewModelScope.launch {
            suffixes.value?.let {
                sharedPrefsManager.putSuffixSet("BUILDING_SUFFIX_SET_KEY", it)
            }
        }
    }

    /**
     * Removes the value as shown and its trimmed form, so entries stored untrimmed or blank by
     * earlier versions can be deleted too.
     */
    fun removeSuffix(suffix: String) {
        mutableSuffixes.update { oldSet ->
            oldSet?.minus(setOf(suffix, suffix.trim()))?.toHashSet()
        }
    }

    /** Builds the view model over the app settings ("MY_SHARED_PREF"). */
    class Factory(private val context: Context) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            BuildingAttributesViewModel(SharedPrefsManager(Utils.getPreferences(context))) as T
    }
}
