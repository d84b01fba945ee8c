/*
 * Validates a settings response and, before emitting it, links the payment settings top-down. Each
 * service receives the pay bill payment setting through updatePaymentSettingParent, then each of
 * its providers receives the service's payment setting.
 */
package vn.wellaren.paybillsdk.data.mapper;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import vn.wellaren.paybillsdk.data.exception.WellarenException;
import vn.wellaren.paybillsdk.data.model.Provider;
import vn.wellaren.paybillsdk.data.model.Service;
import vn.wellaren.paybillsdk.data.model.Settings;
import vn.wellaren.paybillsdk.data.model.response.Response;

/**
 * Succeeds only for code 0 with pay bill settings and a service list. Anything else fails with
 * WellarenException.create(code), even when the code is 0.
 */
public class SettingsMapper implements Function<Response<Settings>, SingleSource<? extends Settings>> {
    @Override
    public SingleSource<? extends Settings> apply(Response<Settings> response) {
        Settings data = response.getData();
        if (response.getCode() == 0 && data != null && data.getPayBillSetting() != null && data.getPayBillSetting().getServices() != null) {
            // A service is updated before its providers, so they read service.getPaymentSetting()
            // after that update.
            for (Service service: data.getPayBillSetting().getServices()) {
                service.updatePaymentSettingParent(data.getPayBillSetting().getPaymentSetting());
                // A service with no provider list still gets its own parent set and is simply
                // skipped for providers.
                if (service.getProviders() == null) {
                    continue;
                }
                for (Provider provider: service.getProviders()) {
                    provider.updatePaymentSettingParent(service.getPaymentSetting());
                }
            }
            // The same Settings object is emitted, with its services and providers updated in
            // place.
            return Single.just(data);
        }
        return Single.error(WellarenException.create(response.getCode()));
    }
}
