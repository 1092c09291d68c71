// Stand-in for the host IDE's registry of app-server descriptor kinds per facet type.
package com.intellij.javaee.facet;

import com.intellij.facet.FacetTypeId;
import com.intellij.javaee.appServers.integration.AppServerIntegration;
import com.intellij.util.descriptors.ConfigFileMetaData;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DescriptorMetaDataRegistry {
  private static final DescriptorMetaDataRegistry INSTANCE = new DescriptorMetaDataRegistry();
  private final Map<FacetTypeId<?>, Map<AppServerIntegration, List<ConfigFileMetaData>>> metaData = new ConcurrentHashMap<>();

  public static DescriptorMetaDataRegistry getInstance() {
    return INSTANCE;
  }

  public void register(FacetTypeId<?> facetTypeId, AppServerIntegration integration, ConfigFileMetaData... data) {
    metaData.computeIfAbsent(facetTypeId, id -> new ConcurrentHashMap<>()).put(integration, List.of(data));
  }

  public DescriptorsMetaDataProvider getProvider(FacetTypeId<?> facetTypeId) {
    Map<AppServerIntegration, List<ConfigFileMetaData>> map = metaData.getOrDefault(facetTypeId, Map.of());
    return integration -> map.getOrDefault(integration, List.of()).toArray(new ConfigFileMetaData[0]);
  }

  public interface DescriptorsMetaDataProvider {
    ConfigFileMetaData[] getMetaData(AppServerIntegration integration);
  }
}
