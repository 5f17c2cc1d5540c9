package app.chatbot;

import app.concurrent.Excluder;
import app.gson.ConstructorConstructor;
import app.gson.Gson;
import app.gson.GsonBuilder;
import app.gson.InstanceCreatorMap;
import app.gson.ToNumberStrategy;
import app.gson.date.DateAdapterFactory;
import app.gson.date.DateTypeAdapter;
import app.gson.date.SingleTypeAdapterFactory;
import app.kotlin.functions.Function0;
import app.sqltype.SqlTypeAdapters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService;
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.NodeInputSerializer;
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ScenarioExecutionResponseDeserializer;
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ScenarioResponseDeserializer;

/**
 * Builds the Gson used for chatbot JSON, with custom handling for scenario responses, scenario
 * execution responses and node input.
 */
public final class GsonBuilderFactory implements Function0 {

    @Override
    public final Object invoke() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // These registrations must come before the builder's factory lists are copied below, or
        // the adapters would not reach the built Gson.
        gsonBuilder.registerTypeAdapter(ChatbotApiService.ScenarioResponse.class, new ScenarioResponseDeserializer());
        gsonBuilder.registerTypeAdapter(ChatbotApiService.ScenarioExecutionResponse.class, new ScenarioExecutionResponseDeserializer());
        gsonBuilder.registerTypeAdapter(ChatbotApiService.NodeInput.class, new NodeInputSerializer());
        
        DateTypeAdapter.DateStyle defaultDateStyle = DateTypeAdapter.DateStyle.DEFAULT;
        // The extra capacity of 3 fits the Date factory plus the two SQL bridge factories added
        // further down.
        ArrayList allFactories = new ArrayList(gsonBuilder.hierarchyFactories.size() + gsonBuilder.factories.size() + 3);
        allFactories.addAll(gsonBuilder.factories);
        // Reversed so the most recently registered factory comes first in the combined list.
        Collections.reverse(allFactories);
        ArrayList reversedHierarchyFactories = new ArrayList(gsonBuilder.hierarchyFactories);
        Collections.reverse(reversedHierarchyFactories);
        // Hierarchy factories, also reversed, go after all plain factories.
        allFactories.addAll(reversedHierarchyFactories);
        
        boolean sqlDateSupported = SqlTypeAdapters.SQL_DATE_SUPPORTED;
        int dateStyle = gsonBuilder.dateStyle;
        int timeStyle = gsonBuilder.timeStyle;
        
        // When either style equals 2, no date factories are added at all.
        if (dateStyle != 2 && timeStyle != 2) {
            DateTypeAdapter dateTypeAdapter = new DateTypeAdapter(defaultDateStyle, dateStyle, timeStyle);
            SingleTypeAdapterFactory sharedDateFactory = DateAdapterFactory.FACTORY;
            SingleTypeAdapterFactory dateAdapterFactory = new SingleTypeAdapterFactory(Date.class, dateTypeAdapter);
            
            SingleTypeAdapterFactory sqlDateFactory = null;
            SingleTypeAdapterFactory timestampFactory = null;
            // The SQL bridge factories are built only when supported; otherwise they stay null and
            // are never added.
            if (sqlDateSupported) {
                DateTypeAdapter.DateStyle sqlDateStyle = SqlTypeAdapters.timestampBridge;
                DateTypeAdapter timestampBridgeAdapter = new DateTypeAdapter(sqlDateStyle, dateStyle, timeStyle);
                Class timestampBridgeClass = sqlDateStyle.type;
                timestampFactory = new SingleTypeAdapterFactory(timestampBridgeClass, timestampBridgeAdapter);
                
                sqlDateStyle = SqlTypeAdapters.dateBridge;
                DateTypeAdapter dateBridgeAdapter = new DateTypeAdapter(sqlDateStyle, dateStyle, timeStyle);
                Class dateBridgeClass = sqlDateStyle.type;
                sqlDateFactory = new SingleTypeAdapterFactory(dateBridgeClass, dateBridgeAdapter);
            }
            
            // Order is fixed: Date, then the timestamp bridge, then the SQL date bridge, after all
            // user factories.
            allFactories.add(dateAdapterFactory);
            if (sqlDateSupported) {
                allFactories.add(timestampFactory);
                allFactories.add(sqlDateFactory);
            }
        }
        
        InstanceCreatorMap instanceCreatorMap = gsonBuilder.creatorMap;
        // Maps, factory lists and reflection filters are copied; the creator map, constructor
        // constructor and excluder are shared with the builder.
        HashMap instanceCreators = new HashMap(gsonBuilder.instanceCreators);
        ConstructorConstructor constructorConstructor = gsonBuilder.constructorConstructor;
        ArrayList factories = new ArrayList(gsonBuilder.factories);
        ArrayList hierarchyFactories = new ArrayList(gsonBuilder.hierarchyFactories);
        ToNumberStrategy objectToNumberStrategy = gsonBuilder.objectToNumber;
        ToNumberStrategy longToNumberStrategy = gsonBuilder.longToNumber;
        LinkedList reflectionFilters = gsonBuilder.reflectionFilters;
        ArrayList reflectionFilter = new ArrayList(reflectionFilters);
        Excluder excluder = gsonBuilder.excluder;
        boolean serializeNulls = gsonBuilder.serializeNulls;
        boolean complexMapKeys = gsonBuilder.complexMapKeys;
        
        return new Gson(excluder, instanceCreatorMap, instanceCreators, serializeNulls, complexMapKeys, constructorConstructor, factories, hierarchyFactories, allFactories, objectToNumberStrategy, longToNumberStrategy, reflectionFilter);
    }
}
