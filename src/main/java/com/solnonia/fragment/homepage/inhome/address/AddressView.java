/*
 * setContent supplies the cities. Tapping a city stores its name and loads that city's areas off
 * the main thread with LoadCountryTask, whose result replaces countryModels and the right list.
 * Tapping an area sends its code, the stored city name and the area's own name to CityChangeTask.
 * Each model list and its adapter are filled in the same order, so a tapped row's position indexes
 * the matching model.
 */
package com.solnonia.fragment.homepage.inhome.address;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.solnonia.api.DarhadApiImpl;
import com.solnonia.common.Contract;
import com.solnonia.nservice.R;
import com.solnonia.publish.PublishCarActivity;
import com.solnonia.publish.PublishMsgActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks an area: the cities on the left, the areas of the tapped city on the right. A tapped area
 * goes to every OnCityChangedListener through CityChangeTask.
 */
public class AddressView extends LinearLayout {
	private Button back;
	private List<CityModel> cityModels = new ArrayList<CityModel>();
	private List<CountryModel> countryModels = new ArrayList<CountryModel>();
	private ArrayAdapter<String> cityAdapter;
	private ArrayAdapter<String> countryAdapter;
	/**
	 * Set when a city is tapped, before its areas arrive, and sent along with each later area
	 * pick.
	 */
	private String cityName;

	public AddressView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_address, this);
		back = (Button) findViewById(R.id.back);
		cityAdapter = new ArrayAdapter<String>(context, R.layout.item_view_inhome_country, R.id.text);
		countryAdapter = new ArrayAdapter<String>(context, R.layout.item_view_inhome_country,
				R.id.text);
		ListView cityListView = (ListView) findViewById(R.id.country_lvcountry);
		ListView countryListView = (ListView) findViewById(R.id.countryListView);
		cityListView.setAdapter(cityAdapter);
		countryListView.setAdapter(countryAdapter);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				cityName = cityModels.get(position).getName();
				// The lookup runs in doInBackground because DarhadApiImpl makes a blocking HTTP
				// request, which must stay off the main thread.
				new LoadCountryTask().execute(cityModels.get(position).getId());
			}
		});
		countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// picks made inside the publish screens are flagged, so the lists ignore them
				boolean isFromPublish = getContext() instanceof PublishMsgActivity
						|| getContext() instanceof PublishCarActivity;
				CountryModel country = countryModels.get(position);
				CityChangeTask.getInstance().fireMsg(country.getCode(), cityName,
						country.getName(), isFromPublish);
			}
		});
	}

	public void setContent(List<CityModel> models) {
		// The list is kept, not copied, and must stay in step with the names added to cityAdapter
		// just below.
		cityModels = models;
		// Clearing first keeps a second call from adding its names after the earlier ones.
		cityAdapter.clear();
		for (CityModel city : models) {
			cityAdapter.add(city.getName());
		}
	}

	public Button getBackBtn() {
		return back;
	}

	private class LoadCountryTask extends AsyncTask<String, Void, List<CountryModel>> {
		@Override
		protected List<CountryModel> doInBackground(String... cityId) {
			return DarhadApiImpl.getInstance().getCountryMoedls(cityId[0]);
		}

		@Override
		protected void onPostExecute(List<CountryModel> result) {
			// On a failed request the earlier areas stay in place, and the message DarhadApiImpl
			// left in Contract.ERROR_MESSAGE is shown as a toast.
			if (result == null) {
				Toast.makeText(getContext(), Contract.ERROR_MESSAGE, Toast.LENGTH_SHORT).show();
				return;
			}
			// Replacing the models before refilling the adapter keeps the tap position and the
			// model index matched.
			countryModels = result;
			countryAdapter.clear();
			for (CountryModel country : result) {
				countryAdapter.add(country.getName());
			}
		}
	}
}
