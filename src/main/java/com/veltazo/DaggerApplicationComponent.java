/*
 * Builds the app's dependency graph as nested components for application, activity-retained,
 * activity, fragment and view-model scope. Each component is created by a builder that its parent
 * hands out, and each keeps references to its ancestors so it can reach their provider methods.
 * Application-scope bindings are not cached: SharedPreferences, the wrappers built on it and the
 * worker factory are rebuilt from the application context on every request. Start-up calls inject
 * to set the worker factory. Each builder rejects null input and fails in build if a required
 * input was never set.
 */
package com.veltazo;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.veltazo.camera.CameraActivity;
import com.veltazo.camera.CameraFragment;
import com.veltazo.camera.CameraInfoProvider;
import com.veltazo.camera.CameraViewModel;
import com.veltazo.camera.CameraViewModelBinder;
import com.veltazo.ui.mapping.MappingActivity;
import com.veltazo.ui.mapping.MappingViewModel;
import com.veltazo.ui.mapping.MappingViewModelKeyProvider;
import com.veltazo.util.PrefsHintTracker;
import com.veltazo.workers.CleanupWorkerFactory;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

import androidx.work.WorkerFactory;
import app.di2.PreferencesModule;
import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import preferences.SharedPrefsManager;
import ld.PhotoRepository;
import overlay.OverlayPrefs;

public final class DaggerApplicationComponent extends FragmentInjector {
  /**
   * Passed into every child builder and component so that any scope can call the application-scope
   * provider methods below.
   */
  private final DaggerApplicationComponent selfComponent = this;

  /**
   * Set once by the constructor; every provider method reads the application context from it on
   * each call.
   */
  private final ApplicationContextModule applicationContextModule;

  /**
   * Callers must set applicationContextModule before build, or build fails.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds a new SharedPreferences lookup and a new OverlayPrefs around it on each call, so two
   * callers never share an instance from here.
   */
  private OverlayPrefs providePreferencesHelper() {
    return PreferencesModule.INSTANCE.provideRepository(
        provideSharedPreferences());
  }

  /**
   * Every preferences-backed binding starts here, so a change to how preferences are obtained
   * reaches OverlayPrefs, SharedPrefsManager, PrefsHintTracker and the camera fragment alike.
   */
  private SharedPreferences provideSharedPreferences() {
    return PreferencesModule.INSTANCE.provideSharedPreferences(
        ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
  }

  /**
   * Constructed directly, not through PreferencesModule; each MappingViewModel receives its own
   * manager from this call.
   */
  private SharedPrefsManager provideLocalDatabase() {
    return new SharedPrefsManager(provideSharedPreferences());
  }

  /**
   * Obtained through the module's provideSettings method, again over a fresh SharedPreferences
   * lookup.
   */
  private PrefsHintTracker providePrefsHintTracker() {
    return PreferencesModule.INSTANCE.provideSettings(
        provideSharedPreferences());
  }

  @Override
  public ActivityRetainedComponentBuilder retainedComponentBuilder() {
    return new ActivityRetainedComponentBuilderImpl(selfComponent);
  }

  /**
   * Private, so Builder.build is the only way in and the module is always non-null here.
   */
  private DaggerApplicationComponent(ApplicationContextModule applicationContextModuleParam) {
    this.applicationContextModule = applicationContextModuleParam;
  }

  /**
   * Builds CleanupWorker's factory over a new photo repository.
   */
  private WorkerFactory provideWorkerFactory() {
    // A new PhotoRepository and factory are made per call, so each inject gets its own repository.
    return new CleanupWorkerFactory(new PhotoRepository(
        ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule)));
  }

  /**
   * Sets the worker factory that VeltazoApp hands to WorkManager's configuration.
   */
  @Override
  public void inject(VeltazoApp app) {
    // Overwrites the field on each call, so a second inject replaces both the factory and its
    // repository.
    app.workerFactory = provideWorkerFactory();
  }

  /**
   * Collects the single required input, the application context module.
   */
  public static final class Builder {
    private ApplicationContextModule applicationContextModule;

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      // Rejects null when the module is set, so a null fails here instead of at build.
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    public FragmentInjector build() {
      // Fails if applicationContextModule(...) was never called.
      Preconditions.checkBuilderRequirement(
          applicationContextModule, ApplicationContextModule.class);
      // Returned as the abstract FragmentInjector type, which is all callers see.
      return new DaggerApplicationComponent(applicationContextModule);
    }

    private Builder() {
    }
  }

  /**
   * Takes no inputs, so build can always succeed; each build gives a new retained component.
   */
  private static final class ActivityRetainedComponentBuilderImpl
      implements ActivityRetainedComponentBuilder {
    private final DaggerApplicationComponent singletonComponent;

    @Override
    public VeltazoActivityRetainedComponent build() {
      return new ActivityRetainedComponentImpl(singletonComponent);
    }

    private ActivityRetainedComponentBuilderImpl(DaggerApplicationComponent singletonComponent) {
      this.singletonComponent = singletonComponent;
    }
  }

  /**
   * Retained-scope component that owns one retained lifecycle and hands out activity builders.
   */
  private static final class ActivityRetainedComponentImpl
      extends VeltazoActivityRetainedComponent {
    /**
     * Raw Provider wrapped in DoubleCheck, so the lifecycle is created on the first get and the
     * same object is returned afterwards for this retained component.
     */
    private Provider lifecycleProvider;

    private final ActivityRetainedComponentImpl activityRetainedComponent = this;

    private final DaggerApplicationComponent singletonComponent;

    private void initialize() {
      // DoubleCheck memoizes the switching provider; id 0 selects the lifecycle binding.
      lifecycleProvider = DoubleCheck.provider(
          new RetainedSwitchingProvider<>(singletonComponent, activityRetainedComponent, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Every activity built from here shares this retained component and therefore the same
      // retained lifecycle.
      return new ActivityComponentBuilderImpl(singletonComponent, activityRetainedComponent);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // The cast is needed because lifecycleProvider is a raw Provider.
      return (ActivityRetainedLifecycle) lifecycleProvider.get();
    }

    private ActivityRetainedComponentImpl(DaggerApplicationComponent singletonComponent) {
      this.singletonComponent = singletonComponent;
      // Runs in the constructor so lifecycleProvider is set before any caller can reach
      // getActivityRetainedLifecycle.
      initialize();
    }

    // Provides the retained lifecycle; id 0 is the only binding.
    private static final class RetainedSwitchingProvider<T> implements Provider<T> {
      /**
       * Selects the binding in get; only 0 is handled.
       */
      private final int id;

      RetainedSwitchingProvider(DaggerApplicationComponent singletonComponent,
          ActivityRetainedComponentImpl activityRetainedComponent, int id) {
        // Only the id is stored; the component arguments are not used.
        this.id = id;
      }

      @Override
      public T get() {
        // Any id other than 0 throws AssertionError carrying that id.
        if (id != 0) {
          throw new AssertionError(id);
        }
        // Thanks to the DoubleCheck wrapper this factory call runs at most once per retained
        // component.
        return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory
            .provideActivityRetainedLifecycle();
      }
    }
  }

  /**
   * Created once per view model request by ViewModelComponentBuilderImpl and holds one provider
   * per view model type.
   */
  private static final class ViewModelComponentImpl extends VeltazoViewModelComponent {
    /**
     * Not memoized: each get on this provider builds a new CameraViewModel.
     */
    private Provider<CameraViewModel> cameraViewModelProvider;

    /**
     * Not memoized either: each get builds a new MappingViewModel with a new SharedPrefsManager.
     */
    private Provider<MappingViewModel> mappingViewModelProvider;

    private final ViewModelComponentImpl viewModelComponent = this;

    private final DaggerApplicationComponent singletonComponent;

    private final ActivityRetainedComponentImpl activityRetainedComponent;

    /**
     * The saved state handle is accepted but neither provider reads it.
     */
    private void initialize(SavedStateHandle savedStateHandleParam) {
      cameraViewModelProvider = new ViewModelSwitchingProvider<>(
          singletonComponent, activityRetainedComponent, viewModelComponent, 0);
      // Id 1 routes get to mappingViewModel().
      mappingViewModelProvider = new ViewModelSwitchingProvider<>(
          singletonComponent, activityRetainedComponent, viewModelComponent, 1);
    }

    /**
     * Pulls a new SharedPrefsManager from the application component for each view model.
     */
    private MappingViewModel mappingViewModel() {
      return new MappingViewModel(singletonComponent.provideLocalDatabase());
    }

    @Override
    public Map<String, Provider<ViewModel>> getHiltViewModelMap() {
      // Keys are fully qualified class names, so a view model is found only if its class name
      // matches one of these two strings exactly; the raw casts let the typed providers fit the
      // Provider<ViewModel> value type.
      return ImmutableMap.<String, Provider<ViewModel>>of(
          "com.veltazo.camera.CameraViewModel", (Provider) cameraViewModelProvider,
          "com.veltazo.ui.mapping.MappingViewModel", (Provider) mappingViewModelProvider);
    }

    /**
     * The component references and the handle must be set before initialize, which captures
     * viewModelComponent into the providers.
     */
    private ViewModelComponentImpl(DaggerApplicationComponent singletonComponent,
        ActivityRetainedComponentImpl activityRetainedComponent,
        SavedStateHandle savedStateHandleParam) {
      this.singletonComponent = singletonComponent;
      this.activityRetainedComponent = activityRetainedComponent;
      initialize(savedStateHandleParam);
    }

    // Creates the view model bound to the given id.
    private static final class ViewModelSwitchingProvider<T> implements Provider<T> {
      /**
       * Kept because id 1 needs the component's mappingViewModel method; the other two constructor
       * arguments are dropped.
       */
      private final ViewModelComponentImpl viewModelComponent;

      private final int id;

      ViewModelSwitchingProvider(DaggerApplicationComponent singletonComponent,
          ActivityRetainedComponentImpl activityRetainedComponent,
          ViewModelComponentImpl viewModelComponent, int id) {
        this.viewModelComponent = viewModelComponent;
        this.id = id;
      }

      @Override
      public T get() {
        // 0 gives a CameraViewModel, 1 gives a MappingViewModel with its own SharedPrefsManager, and
        // any other id throws AssertionError.
        int providerId = id;
        if (providerId != 0) {
          if (providerId != 1) {
            throw new AssertionError(id);
          }
          return (T) viewModelComponent.mappingViewModel();
        }
        return (T) new CameraViewModel();
      }
    }
  }

  /**
   * Activity-scope component; hands out fragment builders and the view model factory for one
   * activity.
   */
  private static final class ActivityComponentImpl extends VeltazoActivityComponent {
    private final ActivityComponentImpl activityComponent = this;

    private final DaggerApplicationComponent singletonComponent;

    private final ActivityRetainedComponentImpl activityRetainedComponent;

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Builds a new factory on each call from the view model keys and a builder tied to this
      // activity's retained component.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(
          getViewModelKeys(),
          new ViewModelComponentBuilderImpl(singletonComponent, activityRetainedComponent));
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // Fragments built from here share this activity's retained component and this activity
      // component.
      return new FragmentComponentBuilderImpl(
          singletonComponent, activityRetainedComponent, activityComponent);
    }

    /**
     * Both keys come from provider calls rather than literals; ImmutableSet.of drops duplicates,
     * so two equal keys would leave a one-element set.
     */
    public Set<String> getViewModelKeys() {
      return ImmutableSet.<String>of(
          CameraInfoProvider.getConfig(), MappingViewModelKeyProvider.getViewModelKey());
    }

    /**
     * The activity argument is not stored.
     */
    private ActivityComponentImpl(DaggerApplicationComponent singletonComponent,
        ActivityRetainedComponentImpl activityRetainedComponent, Activity activity) {
      this.singletonComponent = singletonComponent;
      this.activityRetainedComponent = activityRetainedComponent;
    }

    @Override
    public void injectMappingActivity(MappingActivity mappingActivity) {}

    @Override
    public void attachActivity(CameraActivity cameraActivity) {}
  }

  /**
   * Fragment-scope component that fills camera fragment fields and reuses its activity's view
   * model factory.
   */
  private static final class FragmentComponentImpl extends VeltazoFragmentComponent {
    private final DaggerApplicationComponent singletonComponent;

    private final ActivityComponentImpl activityComponent;

    /**
     * Sets three fields through CameraViewModelBinder, each from its own fresh SharedPreferences
     * lookup: the raw preferences, an OverlayPrefs and a PrefsHintTracker.
     */
    private CameraFragment injectCameraFragment2(CameraFragment instance) {
      CameraViewModelBinder.setPreferences(
          instance, singletonComponent.provideSharedPreferences());
      CameraViewModelBinder.setSettings(
          instance, singletonComponent.providePreferencesHelper());
      CameraViewModelBinder.setConfig(
          instance, singletonComponent.providePrefsHintTracker());
      return instance;
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Delegating means fragments see the same view model keys and retained component as their
      // activity, but still get a new factory per call.
      return activityComponent.getHiltInternalFactoryFactory();
    }

    @Override
    public void setViewModel(CameraFragment cameraFragment) {
      // Entry point for fragment injection; the returned instance is not needed and is discarded.
      injectCameraFragment2(cameraFragment);
    }

    /**
     * The retained component and the fragment are accepted but not stored.
     */
    private FragmentComponentImpl(DaggerApplicationComponent singletonComponent,
        ActivityRetainedComponentImpl activityRetainedComponent,
        ActivityComponentImpl activityComponent, Fragment fragment) {
      this.singletonComponent = singletonComponent;
      this.activityComponent = activityComponent;
    }
  }

  /**
   * Requires both a saved state handle and a view model lifecycle before build, though only the
   * handle is passed on.
   */
  private static final class ViewModelComponentBuilderImpl implements ViewModelComponentBuilder {
    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private final DaggerApplicationComponent singletonComponent;

    private final ActivityRetainedComponentImpl activityRetainedComponent;

    @Override
    public VeltazoViewModelComponent build() {
      // Fails unless savedStateHandle(...) was called first.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      // Also fails unless viewModelLifecycle(...) was called first.
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      // The lifecycle is checked above but not passed to the new component.
      return new ViewModelComponentImpl(
          singletonComponent, activityRetainedComponent, savedStateHandle);
    }

    @Override
    public ViewModelComponentBuilderImpl savedStateHandle(SavedStateHandle handle) {
      // Null is rejected at once, so a missing handle shows up here rather than in build.
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelComponentBuilderImpl viewModelLifecycle(ViewModelLifecycle lifecycle) {
      // Same null rule as savedStateHandle.
      this.viewModelLifecycle = Preconditions.checkNotNull(lifecycle);
      return this;
    }

    private ViewModelComponentBuilderImpl(DaggerApplicationComponent singletonComponent,
        ActivityRetainedComponentImpl activityRetainedComponent) {
      this.singletonComponent = singletonComponent;
      this.activityRetainedComponent = activityRetainedComponent;
    }
  }

  /**
   * Builds a fragment component under a fixed activity; the fragment is the only input.
   */
  private static final class FragmentComponentBuilderImpl implements FragmentComponentBuilder {
    private Fragment fragment;

    private final DaggerApplicationComponent singletonComponent;

    private final ActivityRetainedComponentImpl activityRetainedComponent;

    private final ActivityComponentImpl activityComponent;

    @Override
    public VeltazoFragmentComponent build() {
      // Fails unless fragment(...) was called first.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentComponentImpl(
          singletonComponent, activityRetainedComponent, activityComponent, fragment);
    }

    @Override
    public FragmentComponentBuilderImpl fragment(Fragment fragment) {
      // Rejects null at the time it is set.
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    private FragmentComponentBuilderImpl(DaggerApplicationComponent singletonComponent,
        ActivityRetainedComponentImpl activityRetainedComponent,
        ActivityComponentImpl activityComponent) {
      this.singletonComponent = singletonComponent;
      this.activityRetainedComponent = activityRetainedComponent;
      this.activityComponent = activityComponent;
    }
  }

  /**
   * Builds an activity component under a fixed retained component; the activity is the only input.
   */
  private static final class ActivityComponentBuilderImpl implements ActivityComponentBuilder {
    private Activity activity;

    private final DaggerApplicationComponent singletonComponent;

    private final ActivityRetainedComponentImpl activityRetainedComponent;

    @Override
    public ActivityComponentBuilderImpl activity(Activity activity) {
      // Rejects null at the time it is set.
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public VeltazoActivityComponent build() {
      // Fails unless activity(...) was called first.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityComponentImpl(singletonComponent, activityRetainedComponent, activity);
    }

    private ActivityComponentBuilderImpl(DaggerApplicationComponent singletonComponent,
        ActivityRetainedComponentImpl activityRetainedComponent) {
      this.singletonComponent = singletonComponent;
      this.activityRetainedComponent = activityRetainedComponent;
    }
  }
}
