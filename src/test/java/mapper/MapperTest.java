package mapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obdetor.filesecure.model.api.request.AuthByRTRequestDetails;
import com.obdetor.filesecure.model.api.request.AuthByRefreshTokenRequest;
import com.obdetor.filesecure.model.api.response.PingServerResponse;
import com.obdetor.filesecure.model.api.response.SupportedFeature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The XML mapper as XmlRequestTask uses it: a request in the server's shape, a reply parsed with its status. */
@RunWith(RobolectricTestRunner.class)
public class MapperTest {

    @Test
    public void requestSerializesInTheServersShapeWithoutThePlainToken() {
        AuthByRefreshTokenRequest request = new AuthByRefreshTokenRequest();
        AuthByRTRequestDetails details = new AuthByRTRequestDetails("PS One");
        auth.RefreshTokenStore token = new auth.RefreshTokenStore();
        token.setToken("PLAIN-REFRESH-TOKEN");
        details.setRefreshToken(token);
        request.setRequestDetails(details);
        JsonMapper mapper = XmlSerializerFactory.create();
        mapper.configure(true);
        request.registerAliases(mapper);
        String xml = mapper.toXml(request);
        assertTrue(xml, xml.startsWith("<request>"));
        assertTrue(xml, xml.contains("<request-type>95</request-type>"));
        assertTrue(xml, xml.contains("<ps-id>PS One</ps-id>"));
        assertTrue(xml, xml.contains("<refresh-token>"));
        assertFalse(xml, xml.contains("PLAIN-REFRESH-TOKEN"));
    }

    @Test
    public void replyParsesWithItsReturnValue() {
        String reply = "<response><request-type>5</request-type><request-id>7</request-id><request-status><return-value>-2200027"
                + "</return-value><error-message>e</error-message><display-message>Please sign in.</display-message></request-status>"
                + "<ps-id>PS One</ps-id><session-time-out>1800</session-time-out><supported-features><supported-feature>"
                + "<supported-feature>39</supported-feature></supported-feature></supported-features></response>";
        JsonMapper mapper = XmlSerializerFactory.create();
        mapper.configure(true);
        PingServerResponse template = new PingServerResponse(true);
        template.registerAliases(mapper);
        PingServerResponse parsed = (PingServerResponse) mapper.deserialize(reply, template.getClass());
        assertTrue(parsed.isError());
        assertEquals(-2200027, parsed.getRequestStatus().getReturnValue());
        assertEquals("Please sign in.", parsed.getRequestStatus().getDisplayMessage());
        assertEquals("PS One", parsed.getPsId());
        assertEquals(1800, parsed.getSessionTimeOut());
        assertTrue(SupportedFeature.isSAuthFeatureEnabled(parsed.getSupportedFeatures()));
    }
}
