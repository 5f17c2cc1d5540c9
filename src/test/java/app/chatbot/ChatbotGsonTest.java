package app.chatbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService;

import org.junit.Test;

public class ChatbotGsonTest {

    private static final String HEADER = "\"scenarioId\":\"s1\",\"scenarioDefinitionId\":\"d1\","
            + "\"scenarioDefinitionVersion\":\"1\",\"nodeId\":\"n1\",";

    @Test
    public void theNodeTypeChoosesTheParamsClassOfAScenarioResponse() {
        Gson gson = (Gson) new GsonBuilderFactory().invoke();
        ChatbotApiService.ScenarioResponse response = gson.fromJson("{" + HEADER
                + "\"nodeType\":\"CHOICE\",\"nodeParams\":{\"options\":[{\"id\":\"o1\",\"label\":\"Yes\"}]}}",
                ChatbotApiService.ScenarioResponse.class);

        assertTrue(response.getNodeParams() instanceof ChatbotApiService.ChoiceNodeParams);
        ChatbotApiService.ChoiceNodeParams params = (ChatbotApiService.ChoiceNodeParams) response.getNodeParams();
        assertEquals("Yes", params.getOptions().get(0).getLabel());
        assertEquals("CHOICE", response.getNodeType());
    }

    @Test(expected = JsonParseException.class)
    public void anUnknownNodeTypeFailsTheParse() {
        Gson gson = (Gson) new GsonBuilderFactory().invoke();
        gson.fromJson("{" + HEADER + "\"nodeType\":\"VIDEO\",\"nodeParams\":{}}",
                ChatbotApiService.ScenarioResponse.class);
    }
}
