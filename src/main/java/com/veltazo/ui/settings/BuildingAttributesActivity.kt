/*
 * Screen for editing the list of suffixes held by BuildingAttributesViewModel. Text in the input
 * is added through the end icon or the keyboard action, and adapter callbacks delete or edit rows.
 * The save button asks the view model to save the set and then closes the screen. onCreate creates
 * the adapter before starting collection, so the collectors always have an adapter to feed. While
 * the activity is STARTED, three flows push the list, the selection and the loading flag into the
 * adapter.
 */
package com.veltazo.ui.settings

import adapters.BuildingAttributesAdapter
import android.os.Bundle
import android.text.Editable
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.veltazo.util.UiUtils
import compat.BaseCompatActivity
import databinding.ActivityBuildingAttributesBinding
import kotlinx.coroutines.launch

class BuildingAttributesActivity : BaseCompatActivity() {
    private val viewModel: BuildingAttributesViewModel by viewModels { BuildingAttributesViewModel.Factory(applicationContext) }

    private var adapter: BuildingAttributesAdapter? = null

    lateinit var binding: ActivityBuildingAttributesBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBuildingAttributesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
        setupAdapter()
        observeState()
        bindListeners()
    }

    private fun submitSuffix() {
        val previous: Editable? = binding.input.text
        // The text is read before the clear below, because clearing empties this same Editable.
        viewModel.addSuffix(previous.toString())
        previous?.clear()
    }

    private fun setupAdapter() {
        adapter = BuildingAttributesAdapter(
            onDelete = viewModel::removeSuffix,
            onEdit = viewModel::saveSelectedSuffix,
        )
        binding.suffixList.adapter = adapter
    }

    private fun bindListeners() {
        binding.backButton.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        binding.inputLayout.setEndIconOnClickListener { submitSuffix() }
        binding.input.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                event?.keyCode == KeyEvent.KEYCODE_ENTER
            ) submitSuffix()
            // Returning false leaves the event unconsumed, so the default editor-action handling
            // still runs.
            false
        }
        binding.saveButton.setOnClickListener {
            UiUtils.hideKeyboard(it)
            viewModel.saveSuffixSet()
            finish()
        }
    }

    private fun observeState() {
        lifecycleScope.launch {
            // The collectors are cancelled when the activity stops and launched again each time it
            // starts.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.suffixes.collect {
                        // toList passes a fresh copy, not the view model's own collection.
                        adapter?.submitList(it?.toList())
                    }
                }
                launch {
                    viewModel.selectedSuffix.collect {
                        adapter?.setSuffix(it)
                    }
                }
                launch {
                    viewModel.isLoading.collect {
                        adapter?.setFlag(it)
                    }
                }
            }
        }
    }

}
