/*
 * Stand-in for RxPermissions 2 (com.tbruyelle.rxpermissions2), which no registry serves: checks
 * runtime permissions with ContextCompat and requests the missing ones through a headless
 * fragment, emitting whether all were granted.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * On subscription: emits true at once when every permission is already granted; otherwise
     * asks the user for the missing ones and emits whether all of them were granted.
     */
    public Observable<Boolean> request(final String... permissions) {
        // With no permissions given this emits true; RxPermissions itself throws
        // IllegalArgumentException for an empty request.
        return Observable.defer(new Callable<ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> call() {
                List<String> missing = new ArrayList<>();
                for (String permission : permissions) {
                    if (!isGranted(permission)) {
                        missing.add(permission);
                    }
                }
                if (missing.isEmpty()) {
                    return Observable.just(true);
                }
                ResultFragment fragment = new ResultFragment();
                activity.getFragmentManager().beginTransaction().add(fragment, TAG).commit();
                activity.getFragmentManager().executePendingTransactions();
                fragment.requestPermissions(missing.toArray(new String[0]), 1);
                return fragment.result;
            }
        });
    }

    /**
     * Receives the answer to one request, emits it and removes itself.
     */
    public static class ResultFragment extends Fragment {
        final PublishSubject<Boolean> result = PublishSubject.create();

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int grant : grantResults) {
                granted &= grant == PackageManager.PERMISSION_GRANTED;
            }
            result.onNext(granted);
            result.onComplete();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
